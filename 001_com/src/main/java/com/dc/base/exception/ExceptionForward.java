package com.dc.base.exception;

/**
 * this class represents a forward that will be conducted when an applicationException occurs.
 *
 */
public class ExceptionForward {

	/**
	 * forward path.
	 */
	private String forwardPath = null;

	/**
	 * construct with forward path.
	 * @param forwardPath forward path
	 */
	public ExceptionForward(String forwardPath) {
		// The path is stored as given. Null is accepted and returned unchanged by getForwardPath.
		this.forwardPath = forwardPath;
	}

	/**
	 * get forward path.
	 * @return the forwardPath
	 */
	public String getForwardPath() {
		return forwardPath;
	}

	/**
	 * set forward path.
	 * @param forwardPath set method for property forwardPath
	 */
	public void setForwardPath(String forwardPath) {
		this.forwardPath = forwardPath;
	}
}
