/*
 * Bean describing one option: its shown text and value, an optional parent value for trees, and an
 * optional list of child options for groups.
 */
package com.dc.base.web.tags;

import java.io.Serializable;
import java.util.List;

/**
 * One option of a select, radio or checkbox tag; a group holds its options in groupItems, a tree
 * node names its parent by parentValue.
 */
public class SelectItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String selectText;
	private String selectValue;
	private String parentValue;
	/**
	 * Null unless set. Items may nest, since each child is itself a SelectItem.
	 */
	private List<SelectItem> groupItems;

	public SelectItem() {
	}

	public String getSelectText() {
		return selectText;
	}

	public void setSelectText(String selectText) {
		this.selectText = selectText;
	}

	public String getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(String selectValue) {
		this.selectValue = selectValue;
	}

	public String getParentValue() {
		return parentValue;
	}

	public void setParentValue(String parentValue) {
		this.parentValue = parentValue;
	}

	public List<SelectItem> getGroupItems() {
		return groupItems;
	}

	public void setGroupItems(List<SelectItem> groupItems) {
		this.groupItems = groupItems;
	}
}
