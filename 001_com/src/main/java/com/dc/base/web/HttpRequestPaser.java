/*
 * Wraps one servlet request. It reads optional integer paging parameters into a PagedInfo and
 * flattens the parameter map into single strings for EntityParser. It also asks EntityParser for
 * the reverse mapping from a filter back to parameters.
 */
package com.dc.base.web;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.EntityParser;
import com.dc.base.exception.FilterFormatNotValidException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the paging figures and the search conditions (filter_name_op_type, orderby,
 * orderDirection) of a request.
 */
public class HttpRequestPaser {

	private final HttpServletRequest request;

	public HttpRequestPaser(HttpServletRequest request) {
		this.request = request;
	}

	/** Paging from the parameters currentPageNo, tagetPageNo, totalPages and sizePerPage. */
	public PagedInfo parsePagedInfo() {
		PagedInfo pagedInfo = new PagedInfo();
		// Each figure is set only when present and numeric; otherwise PagedInfo keeps its own
		// default.
		Integer v = intParameter("currentPageNo");
		if (v != null) {
			pagedInfo.setCurrentPageNo(v);
		}
		v = intParameter("tagetPageNo");
		if (v != null) {
			pagedInfo.setTagetPageNo(v);
		}
		v = intParameter("totalPages");
		if (v != null) {
			pagedInfo.setTotalPages(v);
		}
		v = intParameter("sizePerPage");
		if (v != null) {
			pagedInfo.setSizePerPage(v);
		}
		return pagedInfo;
	}

	private Integer intParameter(String name) {
		try {
			// A missing parameter gives null and a NullPointerException. Non-numeric text gives a
			// NumberFormatException. Both are caught as RuntimeException and become null.
			return Integer.valueOf(request.getParameter(name).trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The search conditions of the request; several values of one parameter are joined by commas. */
	public EntityFilter parseEntityFilter() throws FilterFormatNotValidException {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<?, ?> parameterMap = request.getParameterMap();
		for (Map.Entry<?, ?> entry : parameterMap.entrySet()) {
			Object value = entry.getValue();
			// Multiple values are joined: ["a","b"] becomes "a,b". This is the comma form
			// EntityFilter splits for IN and BETWEEN values.
			if (value instanceof String[]) {
				StringBuilder sb = new StringBuilder();
				for (String s : (String[]) value) {
					sb.append(sb.length() > 0 ? "," : "").append(s);
				}
				value = sb.toString();
			}
			// Keys go in as strings unchanged; a value that is not a String[] is kept as it is.
			params.put(String.valueOf(entry.getKey()), value);
		}
		EntityParser parser = new EntityParser();
		parser.parse(params);
		return parser.getEntityFilter();
	}

	/** The request parameters that give the filter back; empty for null. */
	public static Map<String, Object> parseEntityFilterBackToRequest(EntityFilter entityFilter) {
		if (entityFilter == null) {
			return new HashMap<String, Object>();
		}
		return new EntityParser().parseBack(entityFilter);
	}
}
