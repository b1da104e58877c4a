/*
 * Renders a code-table select. A null list gives an empty select. Otherwise outputSelectTag writes
 * an optional blank first option and then the items, with the matching value selected, either
 * flat, as an indented tree from rootValue, or in optgroups. With autoText and exactly one item,
 * it writes a hidden input plus the item's text instead. SearchFilterTag reuses outputSelectTag
 * with its filter name as the field name.
 */
package com.dc.base.web.tags;

import com.dc.base.util.resources.MessageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SelectOneTag extends DcBaseCodeOrItemsTag implements DynamicAttributes {
	private static final Log LOG = LogFactory.getLog(SelectOneTag.class);

	private boolean showTree = false;

	/**
	 * Value of the item where showTree starts; the tree holds that item and its descendants only.
	 */
	private String rootValue = "0";

	private boolean group = false;

	private boolean autoText = false;

	@Override
	public int doTag(List list, Object value) throws JspException, IOException {
		JspWriter out = pageContext.getOut();

		if (list != null) {
			outputSelectTag(pageContext, list, super.id, super.name, value == null ? null : value.toString());
		} else {
			out.print("<select></select>");
		}

		return SKIP_BODY;
	}

	protected void outputSelectTag(JspContext jspContext, List selectItemList, String id, String name,
			String selectedValue) throws JspException, IOException {
		// Output always goes to this tag's pageContext; the jspContext argument is only used to
		// decide whether the message key can be resolved.
		JspWriter out = pageContext.getOut();
		// A single item needs no choice, so its value travels in a hidden field and its text is
		// shown; selectedValue is ignored here.
		if (autoText && selectItemList.size() == 1) {
			SelectItem selectItem = (SelectItem) selectItemList.get(0);
			out.print("<input type='hidden' ");
			if (!StringUtils.isBlank(id)) {
				out.print(" id='" + id + "' ");
			} else {
				out.print(" id='" + name + "' ");
			}
			out.print(" name='" + name + "' ");
			out.print(" value='" + selectItem.getSelectValue() + "' ");
			for (String attrName : tagAttrs.keySet()) {
				String attrDefinition = String.format(ATTR_TEMPLATE, attrName, tagAttrs.get(attrName));
				out.print(attrDefinition);
			}
			out.print("/>");
			out.print(selectItem.getSelectText());
		} else {
			out.print("<select ");
			if (!StringUtils.isBlank(id)) {
				out.print(" id='" + id + "' ");
			} else {
				out.print(" id='" + name + "' ");
			}

			out.print(" name='" + name + "' ");

			for (String attrName : tagAttrs.keySet()) {
				String attrDefinition = String.format(ATTR_TEMPLATE, attrName, tagAttrs.get(attrName));
				out.print(attrDefinition);
			}

			out.print(">");

			// defaultText wins over defaultTextKey, and either way the blank option has an empty
			// value. An unresolved key shows as ???key???.
			if (defaultText != null) {
				out.print("<option value=''>" + defaultText + "</option>");
			} else if (defaultTextKey != null) {
				String result = "???" + defaultTextKey + "???";

				if (jspContext instanceof PageContext) {
					result = new MessageInfo(defaultTextKey).getMessage();
				}

				out.print("<option value=''>" + result + "</option>");
			}

			// showTree takes precedence over group.
			if (showTree) {
				List treeOrderList = generateTreeList(rootValue, selectItemList, 0);
				writeNormalSelect(out, treeOrderList, selectedValue);
			} else if (group) {
				writeSelectWithGroup(out, selectItemList, selectedValue);
			} else {
				writeNormalSelect(out, selectItemList, selectedValue);
			}

			out.print("</select>");
		}
	}

	/**
	 * For each item, this adds the item when its value equals currentValue, prefixed with --- once
	 * per depth, and recurses into it when its parent equals currentValue. With A (value 1, parent
	 * 0), B (value 2, parent 1) and root 0, the result is ---A then ------B. The prefixes are
	 * written into the SelectItem objects themselves, so they stay on them after rendering.
	 */
	private List generateTreeList(String currentValue, List selectItemList, int depth) {
		List list = new ArrayList<SelectItem>();

		if (selectItemList != null) {
			for (Object o : selectItemList) {
				SelectItem selectItem = (SelectItem) o;
				if (StringUtils.equals(selectItem.getSelectValue(), currentValue)) {
					for (int i = 0; i < depth; i++) {
						selectItem.setSelectText("---" + selectItem.getSelectText());
					}
					list.add(selectItem);
				}

				if (StringUtils.equals(selectItem.getParentValue(), currentValue)) {
					list.addAll(generateTreeList(selectItem.getSelectValue(), selectItemList, depth + 1));
				}
			}
		}

		return list;
	}

	private void writeNormalSelect(JspWriter out, List selectItemList, String selectedValue) throws IOException {
		if (selectItemList != null) {
			for (Object o : selectItemList) {
				SelectItem selectItem = (SelectItem) o;

				// Selection is by exact string equality, so a null selectedValue marks nothing
				// unless an item's value is also null.
				if (StringUtils.equals(selectItem.getSelectValue(), selectedValue)) {
					out.print("<option selected='true' value='" + selectItem.getSelectValue() + "'>"
							+ selectItem.getSelectText() + "</option>");
				} else {
					out.print("<option value='" + selectItem.getSelectValue() + "'>" + selectItem.getSelectText()
							+ "</option>");
				}
			}
		}
	}

	/**
	 * Each top-level item only labels an optgroup and is not itself selectable; its group items
	 * are written as plain options inside it.
	 */
	private void writeSelectWithGroup(JspWriter out, List selectItemList, String selectedValue) throws IOException {
		if (selectItemList != null) {
			for (Object o : selectItemList) {
				SelectItem selectItem = (SelectItem) o;

				out.print("<optgroup label='" + selectItem.getSelectText() + "'>");

				if ((selectItem.getGroupItems() != null) && !selectItem.getGroupItems().isEmpty()) {
					writeNormalSelect(out, selectItem.getGroupItems(), selectedValue);
				}

				out.print("</optgroup>");
			}
		}
	}

	public boolean isShowTree() {
		return showTree;
	}

	public void setShowTree(boolean showTree) {
		this.showTree = showTree;
	}

	public String getRootValue() {
		return rootValue;
	}

	public void setRootValue(String rootValue) {
		this.rootValue = rootValue;
	}

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public void setAutoText(boolean autoText) {
		this.autoText = autoText;
	}
}
