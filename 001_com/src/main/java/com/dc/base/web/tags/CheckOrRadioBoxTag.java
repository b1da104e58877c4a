/*
 * Renders one label-wrapped radio or checkbox input per SelectItem from the list the base tag
 * resolved. It checks the items that match the current value and appends every dynamic attribute
 * to each input.
 */
package com.dc.base.web.tags;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.lang.StringUtils;

public class CheckOrRadioBoxTag extends DcBaseCodeOrItemsTag implements DynamicAttributes {

	private String type = "radio";

	public void setType(String type) {
		this.type = type;
	}

	@Override
	protected int doTag(List list, Object value) throws JspException, IOException {
		if (list != null && !list.isEmpty()) {
			createRadioBox(list, value == null ? null : value.toString());
		}

		return SKIP_BODY;
	}

	private void createRadioBox(List list, String value) throws IOException {
		// Any type other than radio or checkbox, compared without case, falls back to radio; only
		// the exact lowercase radio gets the first-item default below.
		String actType = !"radio".equalsIgnoreCase(type) && !"checkbox".equalsIgnoreCase(type) ? "radio" : this.type;
		boolean firstChecked = true;
		for (Object object : list) {
			SelectItem selectItem = (SelectItem) object;
			JspWriter out = pageContext.getOut();
			out.print("<label><input type='" + actType + "' ");

			if (!StringUtils.isBlank(id)) {
				out.print("id='" + id + "' ");
			} else {
				out.print("id='" + name + "' ");
			}
			out.print("name='" + name + "' ");
			out.print("value='" + selectItem.getSelectValue() + "' ");

			// With no value, the first radio is checked so the group starts with a selection;
			// checkboxes get no default.
			if (firstChecked && StringUtils.isEmpty(value) && "radio".equals(actType)) {
				out.print("checked='checked' ");
				firstChecked = false;
			} else if (StringUtils.equals(value, selectItem.getSelectValue())) {
				out.print("checked='checked' ");
			} else if (!StringUtils.isEmpty(value) && ("," + value + ",").indexOf("," + selectItem.getSelectValue() + ",") > -1) {
				out.print("checked='checked' ");
			}
			for (String attrName : tagAttrs.keySet()) {
				String attrDefinition = String.format(ATTR_TEMPLATE, attrName, tagAttrs.get(attrName));
				out.print(attrDefinition);
			}
			out.print(" />");
			out.print(selectItem.getSelectText());
			out.print("</label>");
		}
	}
}
