/*
 * Pairs a message key with optional parameters and resolves it through MessageReader at call time,
 * not at construction.
 */
package com.dc.base.util.resources;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * A message id with its parameters. An id that is not in the bundle is its own text.
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String[] params;

	public MessageInfo(String id) {
		this.id = id;
	}

	public MessageInfo(String id, String[] params) {
		this.id = id;
		this.params = params;
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		String text = MessageReader.getMessage(id);
		if (text == null) {
			return id;
		}
		// MessageFormat fills {0}, {1}, ... from params and treats single quotes as escapes. An id
		// with no text is returned raw and is never formatted.
		return params == null ? text : MessageFormat.format(text, (Object[]) params);
	}
}
