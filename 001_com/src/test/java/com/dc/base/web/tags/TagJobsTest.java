/*
 * Renders the JSP tags into a mock page whose writer feeds the mock response. Each test calls
 * doStartTag, flushes the page's out and searches the resulting HTML. Tags take their values from
 * request attributes or from the Spring Security context, so these are set before the tag runs.
 * The security context is static per thread and is cleared after each test.
 */
package com.dc.base.web.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.base.security.DcUser;
import com.dc.base.web.HttpRequestPaser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/** The permission tag, code/item select tags and search filter inputs in a JSP page. */
public class TagJobsTest {

	private final MockHttpServletRequest request = new MockHttpServletRequest();
	private final MockHttpServletResponse response = new MockHttpServletResponse();
	/**
	 * Shares the request and the response, so attributes set on request are what the tags read,
	 * and output() sees what they write.
	 */
	private final MockPageContext page = new MockPageContext(new MockServletContext(), request, response);

	private static SelectItem item(String value, String text) {
		SelectItem item = new SelectItem();
		item.setSelectValue(value);
		item.setSelectText(text);
		return item;
	}

	/**
	 * Holds only what has been flushed from page.getOut().
	 */
	private String output() throws Exception {
		return response.getContentAsString();
	}

	@After
	public void clear() {
		SecurityContextHolder.clearContext();
	}

	@Test
	public void allowTagShowsBodyOnlyWithPermission() throws Exception {
		// The authorities are empty, so the check depends on the permissions list.
		DcUser user = new DcUser("u", "p", Collections.<org.springframework.security.core.GrantedAuthority>emptyList());
		user.setPermissions(Arrays.asList("notice.add"));
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, "p"));
		AllowTag tag = new AllowTag();
		tag.setPageContext(page);
		tag.setAllow(true);
		tag.setPermissionCode("notice.add");
		// A code the user holds includes the body; a code the user lacks skips it.
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		tag.setPermissionCode("notice.delete");
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
	}

	@Test
	public void selectAndCheckboxMarkTheCurrentValues() throws Exception {
		List<SelectItem> items = Arrays.asList(item("1", "male"), item("2", "female"), item("3", "other"));
		// The select reads its current value from the request attribute with the tag's name.
		request.setAttribute("sex", "2");
		SelectOneTag select = new SelectOneTag();
		select.setPageContext(page);
		select.setName("sex");
		select.setItemList(items);
		select.doStartTag();
		CheckOrRadioBoxTag boxes = new CheckOrRadioBoxTag();
		boxes.setPageContext(page);
		boxes.setName("langs");
		boxes.setType("checkbox");
		// "13" matches no item; the count of two below shows it does not check item 1 or item 3 by
		// substring.
		boxes.setValue("1,2,13");
		boxes.setItemList(items);
		boxes.doStartTag();
		page.getOut().flush();
		String html = output();
		assertTrue(html, html.contains("<option selected='true' value='2'>female</option>"));
		assertTrue(html, html.contains("<option value='1'>male</option>"));
		// A limit of -1 keeps trailing empty strings, so a match at the very end is still counted.
		assertEquals(html, 2, html.split("checked='checked'", -1).length - 1);
	}

	@Test
	public void searchInputsAreRefilledFromTheParsedFilter() throws Exception {
		request.addParameter("filter_day_ge_date", "2020-01-02");
		request.addParameter("filter_day_le_date", "2020-03-04");
		request.addParameter("filter_name_eq", "a'b");
		// Parameters go into an entity filter and back out to a map of attribute names and values;
		// each entry becomes a request attribute for the tags.
		Map<String, Object> back = HttpRequestPaser.parseEntityFilterBackToRequest(new HttpRequestPaser(request).parseEntityFilter());
		for (Map.Entry<String, Object> e : back.entrySet()) {
			request.setAttribute(e.getKey(), e.getValue());
		}
		SearchFilterTag day = new SearchFilterTag();
		day.setPageContext(page);
		day.setName("day");
		// Between with a date type renders two inputs, ge and le, each refilled from its own
		// attribute.
		day.setOp("between");
		day.setType("date");
		day.doStartTag();
		SearchFilterTag name = new SearchFilterTag();
		name.setPageContext(page);
		name.setName("name");
		// With no op or type set, the input is named filter_name_eq_string.
		name.doStartTag();
		page.getOut().flush();
		String html = output();
		assertTrue(html, html.contains("name='filter_day_ge_date' type='text' value='2020-01-02'"));
		assertTrue(html, html.contains("name='filter_day_le_date' type='text' value='2020-03-04'"));
		// The apostrophe is escaped as &#39; inside the single-quoted attribute.
		assertTrue(html, html.contains("name='filter_name_eq_string' type='text' value='a&#39;b'"));
	}
}
