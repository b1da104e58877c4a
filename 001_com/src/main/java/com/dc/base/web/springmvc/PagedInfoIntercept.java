/*
 * Carries one request's PagedInfo through a thread-local slot, so code running in the handler can
 * read and change it without passing a parameter. preHandle parses the paging values from the
 * request into a new PagedInfo and stores it. postHandle moves it into the request attribute
 * "pagedInfo" for the view and clears the slot.
 */
package com.dc.base.web.springmvc;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.util.ThreadLocalContext;
import com.dc.base.web.HttpRequestPaser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 分页信息处理类
 *
 */
public class PagedInfoIntercept implements HandlerInterceptor {

    public static final String PAGED_INFO_NAME = "pagedInfo";

    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
    }

    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        //将分页信息放入request中
        PagedInfo pagedInfo = (PagedInfo) ThreadLocalContext.getAttribute(PAGED_INFO_NAME);
        // Clearing the slot here keeps this request's paging from carrying over to the next
        // request served by the same thread.
        ThreadLocalContext.removeAttribute(PAGED_INFO_NAME);
        request.setAttribute(PAGED_INFO_NAME, pagedInfo);
    }

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Drops any value left on this reused thread by an earlier request, for example one whose
        // handler threw so that postHandle never ran.
        ThreadLocalContext.removeAttribute(PAGED_INFO_NAME);
        HttpRequestPaser parser = new HttpRequestPaser(request);
        PagedInfo pagedInfo = parser.parsePagedInfo();
        ThreadLocalContext.setAttribute(PAGED_INFO_NAME, pagedInfo);
        return true;
    }

}
