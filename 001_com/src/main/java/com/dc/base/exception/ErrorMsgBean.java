/*
 * Serializable holder of a single message text, set and read through its accessors.
 */
package com.dc.base.exception;

import java.io.Serializable;

/**
 * The error a REST backend reports in its errorMsg response header (JSON).
 */
public class ErrorMsgBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	public ErrorMsgBean() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
