/*
 * Runs the Spring MVC helpers outside a container. A proxy stands in for the servlet request, a
 * loopback server answers the REST call, and the interceptors are called by hand in
 * preHandle-then-postHandle order. Filter parsing and paging both leave state in thread-bound
 * holders between those two calls. The @After method clears that state so the tests stay
 * independent.
 */
package com.dc.base.web.springmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.exception.SystemException;
import com.dc.base.util.PagedList;
import com.dc.base.util.ThreadLocalContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;
import org.springframework.ui.ExtendedModelMap;
import org.springframework.ui.Model;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** REST error mapping, request search filters and list paging in Spring MVC. */
public class WebJobsTest {

	/** A servlet request holding parameters and attributes. */
	static HttpServletRequest request(final Map<String, String[]> params, final Map<String, Object> attrs) {
		// Answers only the four request methods the interceptors use here, and every other call
		// returns null. getParameter gives the first value, and setAttribute writes into attrs so
		// the test can read what postHandle stored.
		return (HttpServletRequest) Proxy.newProxyInstance(WebJobsTest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] a) {
						if (m.getName().equals("getParameterMap")) {
							return params;
						} else if (m.getName().equals("getParameter")) {
							String[] v = params.get(a[0]);
							return v == null ? null : v[0];
						} else if (m.getName().equals("setAttribute")) {
							attrs.put((String) a[0], a[1]);
						} else if (m.getName().equals("getAttribute")) {
							return attrs.get(a[0]);
						}
						return null;
					}
				});
	}

	/**
	 * doSelect reads the paging taken from the request and builds a page of 11 records over 3
	 * pages. copyPageListInfo then hands those totals back for postHandle to show.
	 */
	public static class ListController extends BaseListController {
		PagedInfo seen;

		@Override
		public String doSelect(Model model) {
			seen = getPagedInfo();
			PagedList<String> page = new PagedList<String>();
			page.add("x");
			page.setPageNo(seen.getCurrentPageNo());
			page.setPageSize(seen.getSizePerPage());
			page.setTotalCount(11);
			page.setTotalPages(3);
			copyPageListInfo(page);
			return SUCCESS_VIEW;
		}
	}

	/**
	 * The filter and the request attributes are bound to the thread and would leak into the next
	 * test on it.
	 */
	@After
	public void clear() {
		ThreadLocalContext.removeAttribute("entityFilter");
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	public void restResponseWithErrorHeaderThrows() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// The status is 200 with no body (-1), so the error travels only in the errorMsg
				// header as JSON.
				ex.getResponseHeaders().add("errorMsg", "{\"message\":\"no such user\"}");
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		RestTemplate rest = new RestTemplate();
		// The handler must raise SystemException from the header's message field even though the
		// status reports success.
		rest.setErrorHandler(new RestfulResponseErrorHandler());
		try {
			rest.getForObject("http://127.0.0.1:" + server.getAddress().getPort() + "/user/1", String.class);
			// Reached only if no exception was thrown.
			fail();
		} catch (SystemException e) {
			assertEquals("no such user", e.getMessage());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void searchParametersBecomeFilterAndComeBack() throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		// Parameter names follow filter_field_op with an optional type suffix; lrlike has no
		// suffix.
		params.put("filter_name_lrlike", new String[] { "nn" });
		params.put("filter_age_ge_int", new String[] { "3" });
		params.put("filter_id_in_listlong", new String[] { "1", "2" });
		params.put("filter_grade_notin_listint", new String[] { "5" });
		params.put("filter_code_notin_arrstring", new String[] { "x" });
		params.put("orderby", new String[] { "name" });
		Map<String, Object> attrs = new HashMap<String, Object>();
		HttpServletRequest req = request(params, attrs);
		SearchConditionIntercept intercept = new SearchConditionIntercept();
		intercept.preHandle(req, null, null);
		EntityFilter ef = (EntityFilter) ThreadLocalContext.getAttribute("entityFilter");
		// Five filter parameters give five filters, and orderby gives one ordering.
		assertEquals(5, ef.getFilterSize());
		assertEquals(1, ef.getOrderSize());
		String rendered = ef.renderQL("select p from Person p");
		assertEquals(true, rendered.contains(" >= ") && rendered.contains(" like ") && rendered.contains(" in (")
				&& rendered.endsWith(" order by name"));
		// Splitting yields one piece more than there are matches, so minus 1 counts two: one from
		// notin_listint and one from notin_arrstring.
		assertEquals(2, rendered.split(" not in \\(").length - 1);
		// postHandle writes each filter back as a request attribute so a form can be refilled.
		intercept.postHandle(req, null, null, null);
		// The _int value comes back as the Integer 3, not the string "3".
		assertEquals(3, attrs.get("filter_age_ge_int"));
		// A name without a type suffix comes back with _string appended.
		assertEquals("nn", attrs.get("filter_name_lrlike_string"));
		// List values come back joined by commas.
		assertEquals("1,2", attrs.get("filter_id_in_listlong"));
		assertEquals("5", attrs.get("filter_grade_notin_listint"));
		assertEquals("x", attrs.get("filter_code_notin_arrstring"));
	}

	@Test
	public void listPageMovesAndCopiesPagingBack() throws Exception {
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("currentPageNo", new String[] { "2" });
		params.put("sizePerPage", new String[] { "5" });
		params.put("pagedActionType", new String[] { "nextPage" });
		Map<String, Object> attrs = new HashMap<String, Object>();
		HttpServletRequest req = request(params, attrs);
		// Bound to the thread for code that reads the current request through
		// RequestContextHolder.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(req));
		PagedInfoIntercept intercept = new PagedInfoIntercept();
		intercept.preHandle(req, null, null);
		ListController controller = new ListController();
		// execute returns the "success" view that doSelect gives as SUCCESS_VIEW.
		assertEquals("success", controller.execute(new ExtendedModelMap()));
		// Page 2 with nextPage becomes page 3 before doSelect reads it.
		assertEquals(3, controller.seen.getCurrentPageNo());
		intercept.postHandle(req, null, null, null);
		PagedInfo shown = (PagedInfo) attrs.get("pagedInfo");
		assertEquals(11, shown.getTotalRecords());
		// Page 3 of size 5 starts at (3-1)*5 = 10, and the last record is 11, the total, rather
		// than 3*5 = 15.
		assertEquals(10, shown.getFirstRecordNo());
		assertEquals(11, shown.getLastRecordNo());
	}
}
