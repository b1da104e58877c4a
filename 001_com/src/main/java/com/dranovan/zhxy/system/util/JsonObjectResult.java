/*
 * Reply envelope for message-center calls. The no-argument constructor keeps the default success
 * code and message. The two-argument constructor replaces both. result is untyped, so readers must
 * cast it.
 */
package com.dranovan.zhxy.system.util;

/**
 * The reply of a message-center call: code ("0" success), msg and result.
 */
public class JsonObjectResult {

	/**
	 * Compared as a String, so a caller checking for success must test against "0" as text, not a
	 * number.
	 */
	private String code = "0";
	private String msg = "操作成功";
	private Object result;

	public JsonObjectResult() {
	}

	public JsonObjectResult(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
}
