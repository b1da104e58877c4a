// Stand-in for the Baidu Map SDK's SDKInitializer: keeps the application context for the map and search stand-ins.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		// No API key check here, unlike Baidu's initializer.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return appContext;
	}
}
