/*
 * Hashes the UTF-8 bytes of a text with MessageDigest and writes each digest byte as two hex
 * digits.
 */
package com.dc.base.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text (UTF-8 bytes) as 32 lower-case hex digits.
 */
public class MD5Generator {

	private MD5Generator() {
	}

	public static String generateMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking with 0xF undoes sign extension. Byte 0xAB is -85, and -85 >> 4 is -6; -6
				// & 0xF is 10, which becomes 'a'.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must support MD5 and UTF-8, so both checked exceptions are rethrown
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
