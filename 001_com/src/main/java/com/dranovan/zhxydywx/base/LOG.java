package com.dranovan.zhxydywx.base;

import android.util.Log;

/**
 * Log output of both apps, written through android.util.Log.
 */
public class LOG {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
