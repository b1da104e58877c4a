/*
 * Search-form field built on SelectOneTag. It names the control filter_<name>_<op>, adding _<type>
 * when type is not blank. It renders a select when it has SelectItems and a text input otherwise,
 * or two text inputs for the between op. A value passed down from the base tag wins; otherwise
 * each control looks up a page attribute under its own filter name.
 */
package com.dc.base.web.tags;

import com.dc.base.util.DcDateUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchFilterTag extends SelectOneTag implements DynamicAttributes {
	private static final Log LOG = LogFactory.getLog(SearchFilterTag.class);

	/** 操作 */
	private String op = "eq";

	/** 类型 */
	private String type = "string";

	private String dateFormat = null;

	@Override
	public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
		tagAttrs.put(name, value);
	}

	@Override
	public int doTag(List list, Object value) throws JspException, IOException {
		// For name age, op eq and type int this gives filter_age_eq_int; a blank type gives
		// filter_age_eq.
		String filterName = "filter_" + name + "_" + op;

		if (!StringUtils.isBlank(type)) {
			filterName += "_" + type;
		}

		// A null list means neither itemList nor codeType was set.
		if (list == null) {
			createInputFilter(pageContext, id, value);
		} 
		else {
			createSelectFilter(pageContext, list, id, filterName, value);
		}

		return SKIP_BODY;
	}

	private void createSelectFilter(JspContext jspContext, List list, String id, String filterName, Object value)
			throws IOException, JspException {
		// Only the first element is checked: an empty list, or one starting with a SelectItem,
		// becomes a select, and any other list becomes a text input.
		if (list.isEmpty() || list.get(0) instanceof SelectItem) {
			if (value == null) {
				Object findFilterValue = super.getDefaultValue(filterName);
				if (findFilterValue != null) {
					value = findFilterValue.toString();
				}
			}
			super.outputSelectTag(jspContext, list, id, filterName, value == null ? null : value.toString());
		} else {
			createInputFilter(jspContext, id, value);
		}
	}

	private void createInputFilter(JspContext jspContext, String id, Object value) throws IOException {
		if (!"between".equalsIgnoreCase(op)) {
			String filterName = "filter_" + name + "_" + op;

			if (!StringUtils.isBlank(type)) {
				filterName += "_" + type;
			}

			generateInput(id, filterName, jspContext, value);

		} else {
			// Between splits into a ge input and an le input, e.g. filter_price_ge_int and
			// filter_price_le_int for name price and type int. With no value, each looks up its
			// own name, so the two bounds keep separate values.
			String filterNameFrom = "filter_" + name + "_ge";
			String filterNameTo = "filter_" + name + "_le";

			if (!StringUtils.isBlank(type)) {
				filterNameFrom += "_" + type;
				filterNameTo += "_" + type;

			}

			generateInput(id, filterNameFrom, jspContext, value);
			jspContext.getOut().print(" - ");
			generateInput(id, filterNameTo, jspContext, value);
		}
	}

	private void generateInput(String id, String filterName, JspContext jspContext, Object value) throws IOException {
		if (value == null) {
			Object findFilterValue = super.getDefaultValue(filterName);
			if (findFilterValue != null) {
				value = findFilterValue.toString();
			}
		}

		String actValue = null;

		if (value != null) {
			// Date and datetime values are parsed with the fixed pattern and written back with
			// dateFormat, or with that same pattern when dateFormat is null.
			if ("date".equals(type)) {
				actValue = DcDateUtils.toString(DcDateUtils.toDate(value.toString(), "yyyy-MM-dd"),
						dateFormat == null ? "yyyy-MM-dd" : dateFormat);
			} else if ("datetime".equals(type)) {
				actValue = DcDateUtils.toString(DcDateUtils.toDate(value.toString(), "yyyy-MM-dd HH:mm"),
						dateFormat == null ? "yyyy-MM-dd HH:mm" : dateFormat);
			} else {
				actValue = value.toString();
			}
		}

		JspWriter out = jspContext.getOut();

		out.print("<input ");
		if (!StringUtils.isBlank(id)) {
			out.print("id='" + id + "' ");
		} else {
			out.print("id='" + name + "' ");
		}
		out.print("name='" + filterName + "' type='text' ");
		out.print("value='" + (actValue == null ? "" : escapeAttributeValue(actValue)) + "' ");
		for (String attrName : tagAttrs.keySet()) {
			String attrDefinition = String.format(ATTR_TEMPLATE, attrName, tagAttrs.get(attrName));
			out.print(attrDefinition);
		}
		out.print(" />");
	}

	/**
	 * The attribute is delimited by single quotes, which escapeHtml leaves alone, so they are
	 * replaced with &#39; afterwards.
	 */
	private static String escapeAttributeValue(String text) {
		return StringEscapeUtils.escapeHtml(text).replace("'", "&#39;");
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
}
