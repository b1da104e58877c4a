/*
 * Abstract base for the code-table tags. doStartTag takes itemList if it is set, otherwise it
 * looks up the items for codeType at codeStatus through CodeBookHelper. It works out the current
 * value with getDefaultValue(name) and passes both to the subclass's doTag. Dynamic attributes
 * collect in tagAttrs for subclasses to print. A failure prints an error marker into the page and
 * is logged rather than aborting the page.
 */
package com.dc.base.web.tags;

import com.dc.base.util.StringUtils;
import com.dc.base.util.codebook.CodeBookHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
<p>
Title: DcBaseCodeOrItemsTag
</p>
<p>
Description: 代码表tag。
</p>
 * 
 */
public abstract class DcBaseCodeOrItemsTag extends BodyTagSupport implements DynamicAttributes {
	private static final Log LOG = LogFactory.getLog(DcBaseCodeOrItemsTag.class);
	protected static final String ATTR_TEMPLATE = "%s='%s'";

	/** 代码类型 */
	protected String codeType;

	/** 其他参数 */
	protected Map<String, Object> tagAttrs = new HashMap<String, Object>();

	/** 代码状态 */
	protected Integer codeStatus = 1;

	/** 代码项列表 */
	protected List itemList;

	protected String name;

	/**
	 * An explicit value overrides any page attribute of the same name in getDefaultValue.
	 */
	protected String value;

	protected String defaultText;

	protected String defaultTextKey;

	/**
	 * When blank, subclasses write name as the id.
	 */
	protected String id;

	public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
		tagAttrs.put(name, value);
	}

	@Override
	public int doStartTag() throws JspException {
		int result = SKIP_BODY;

		JspWriter out = pageContext.getOut();
		List list = null;
		try {
			// With neither itemList nor codeType set, the list stays null and each subclass
			// decides what to render for that case.
			if (itemList != null) {
				list = itemList;
			} else if (codeType != null) {
				list = CodeBookHelper.getSelectItemsByType(codeType, codeStatus.intValue());
			}
			result = doTag(list, getDefaultValue(name));
		} catch (Exception e) {
			// If printing the marker itself fails, the original exception is rethrown wrapped in a
			// JspException; the finally block logs it either way.
			try {
				out.print("DcTag(" + getClass() + ") execute error!");
			} catch (IOException e1) {
				throw new JspException(e);
			} finally {
				LOG.error("DcTag(" + getClass() + ") execute error!", e);
			}
		}

		return result;
	}

	protected abstract int doTag(List list, Object value) throws JspException, IOException;

	protected Object getDefaultValue(String name) {
		// findAttribute searches page, request, session and application scope in that order.
		Object jspValue = pageContext.findAttribute(name);

		if (!StringUtils.isNullString(value)) {
			jspValue = value;
		}
		return jspValue;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public void setCodeStatus(Integer codeStatus) {
		this.codeStatus = codeStatus;
	}

	public void setItemList(List itemList) {
		this.itemList = itemList;
	}

	public void setTagAttrs(Map<String, Object> tagAttrs) {
		this.tagAttrs = tagAttrs;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

	public void setDefaultTextKey(String defaultTextKey) {
		this.defaultTextKey = defaultTextKey;
	}

	public void setId(String id) {
		this.id = id;
	}
}
