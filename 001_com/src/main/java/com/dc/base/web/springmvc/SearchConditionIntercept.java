/*
 * Carries a search filter across one Spring MVC request. preHandle parses an EntityFilter from the
 * request and parks it in ThreadLocalContext under ENTITY_FILTER_NAME. postHandle reads it back,
 * copies its values into request attributes for the view, and then clears it. The two calls must
 * come in that order on the same thread.
 */
package com.dc.base.web.springmvc;

import com.dc.base.core.dao.EntityFilter;
import com.dc.base.util.ThreadLocalContext;
import com.dc.base.web.HttpRequestPaser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class SearchConditionIntercept implements HandlerInterceptor {

	public static final String ENTITY_FILTER_NAME = "entityFilter";

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception e)
			throws Exception {

	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView m)
			throws Exception {
		EntityFilter newEntityFilter = (EntityFilter) ThreadLocalContext.getAttribute(ENTITY_FILTER_NAME);
		HttpRequestPaser paser = new HttpRequestPaser(request);
		Map<String, Object> mapValues = HttpRequestPaser.parseEntityFilterBackToRequest(newEntityFilter);

		for (Map.Entry<String, Object> entry : mapValues.entrySet()) {
			request.setAttribute(entry.getKey(), entry.getValue());
		}

		// Removed so the filter does not outlive this request on the thread.
		ThreadLocalContext.removeAttribute(ENTITY_FILTER_NAME);
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		// Clears any filter left on this thread by an earlier request, for instance one whose
		// handler threw so that postHandle never ran.
		ThreadLocalContext.removeAttribute(ENTITY_FILTER_NAME);

		HttpRequestPaser paser = new HttpRequestPaser(request);
		EntityFilter oldEntityFilter = paser.parseEntityFilter();
		ThreadLocalContext.setAttribute(ENTITY_FILTER_NAME, oldEntityFilter);
		return true;
	}

}
