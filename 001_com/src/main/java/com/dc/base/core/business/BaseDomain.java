/*
 * Gives every domain object a JsonObjectMessage property, which @Text labels as the ajax
 * processing result.
 */
package com.dc.base.core.business;

import com.dc.base.annotation.Text;
import com.dc.base.web.JsonObjectMessage;

/**
 * 描述：领域对象的基类，这里公用的属性我们应该放入基类中！
 * 
 */
public class BaseDomain {

	/**
	 * Stays null until a setter call supplies one.
	 */
	private JsonObjectMessage jsonObjectMessage;

	@Text(label = "ajax处理结果")
	public JsonObjectMessage getJsonObjectMessage() {
		return jsonObjectMessage;
	}

	public void setJsonObjectMessage(JsonObjectMessage jsonObjectMessage) {
		this.jsonObjectMessage = jsonObjectMessage;
	}
}
