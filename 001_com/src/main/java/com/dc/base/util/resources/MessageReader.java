/*
 * Static lookup of texts in the "messages" resource bundle for the default locale.
 */
package com.dc.base.util.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads texts from the resource bundle "messages" on the classpath.
 */
public class MessageReader {

	public static final String BUNDLE_NAME = "messages";

	private MessageReader() {
	}

	/** The text for the key, or null when the key or the bundle is missing. */
	public static String getMessage(String key) {
		if (key == null) {
			return null;
		}
		try {
			// A missing bundle and a missing key both throw MissingResourceException, so both give
			// null.
			return ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return null;
		}
	}
}
