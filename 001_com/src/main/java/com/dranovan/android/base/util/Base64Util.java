package com.dranovan.android.base.util;

import android.util.Base64;

/**
 * Base64编码
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
