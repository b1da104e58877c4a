/*
 * Starts the app's Application under the platform default VM policy, as a device would.
 */
package com.dranovan.android.base;

import android.os.StrictMode;

/**
 * App 1's Application as a device starts it (Robolectric uses a "Test" class beside the manifest's Application):
 * the platform sets the VM policy for the app's target SDK before onCreate, which from SDK 24 refuses file:// Uris
 * handed to another app.
 */
public class TestDcAndroidContext extends DcAndroidContext {
	@Override
	public void onCreate() {
		// Runs before super.onCreate so the app's whole start-up runs under that policy.
		StrictMode.initVmDefaults(getApplicationInfo());
		super.onCreate();
	}
}
