package com.dc.base.exception;

import com.dc.base.util.resources.MessageInfo;

/**
 * Filter format is not valid exception class.
 */
public class FilterFormatNotValidException extends ApplicationException {
	
	/**
	 * default constructor.
	 */
	public FilterFormatNotValidException() {
		super();
	}

	/**
	 * construct with messageInfo parameter.
	 * 
	 * @param messageInfo parameter
	 */
	public FilterFormatNotValidException(MessageInfo messageInfo) {
		// The message becomes the detail text, the first error entry and the message key.
		super(messageInfo);
	}
}
