package com.dc.base.exception;

/**
 * class to represent a system exceptions.
 *
 *
 */
public class SystemException extends RuntimeException {
	/**
	 * error message bean.
	 */
	protected ErrorMsgBean errorMsgBean;

	/**
	 * general constructor of system exception.
	 */
	public SystemException() {
		// errorMsgBean stays null when built through this or the String constructor.
		super();
	}

	/**
	 * construct with message.
	 * 
	 * @param message
	 *            the detail message.
	 */
	public SystemException(String message) {
		super(message);
	}

	/**
	 * construct with the error message bean.
	 * 
	 * @param errorMsgBean
	 *            the error message bean.
	 */
	public SystemException(ErrorMsgBean errorMsgBean) {
		// errorMsgBean must be non-null. Its message becomes the detail message.
		super(errorMsgBean.getMessage());
		this.errorMsgBean = errorMsgBean;
	}
}
