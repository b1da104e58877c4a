/*
 * Static string helpers: first-letter case changes, numeric format checks, whitespace removal and
 * MIME encoding.
 */
package com.dc.base.util;

import java.io.UnsupportedEncodingException;

import javax.mail.internet.MimeUtility;

/**
 * String helpers of the framework.
 */
public class StringUtils {

	private StringUtils() {
	}

	/** True for null or "". */
	public static boolean isNullString(String s) {
		return s == null || s.length() == 0;
	}

	public static String lowerFirstChar(String s) {
		// Only the first character changes; null and "" are returned as they are.
		return isNullString(s) ? s : s.substring(0, 1).toLowerCase() + s.substring(1);
	}

	public static String upperFirstChar(String s) {
		return isNullString(s) ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Integer.parseInt(null) throws NumberFormatException, so null gives false. Surrounding spaces
	 * also fail: " 1" gives false.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isShort(String s) {
		try {
			Short.parseShort(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLong(String s) {
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Double.parseDouble throws NullPointerException for null, hence the second catch. It also
	 * trims whitespace, so " 1" gives true here while isInteger(" 1") gives false.
	 */
	public static boolean isDouble(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}

	public static boolean isFloat(String s) {
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		} catch (NullPointerException e) {
			return false;
		}
	}

	/** Removes spaces, tabs and line breaks. */
	public static String replaceBlank(String s) {
		// Only these four characters are removed; other whitespace, such as a form feed, stays.
		return s == null ? null : s.replaceAll("[ \t\r\n]", "");
	}

	/** A file name encoded for a MIME header (RFC 2047, UTF-8). */
	public static String getEncodingStr(String s) {
		try {
			// "B" selects base64 encoding. When the charset is rejected, the text comes back
			// unencoded.
			return MimeUtility.encodeText(s, "UTF-8", "B");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
