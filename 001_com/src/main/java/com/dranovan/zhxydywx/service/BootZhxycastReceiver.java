/*
 * Boot broadcast receiver that reads the remembered identity from the app's zhxy.properties file
 * and starts the service through ManageService only when that identity is non-empty. A missing
 * file leaves the property null, so nothing starts.
 */
package com.dranovan.zhxydywx.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BootZhxycastReceiver extends BroadcastReceiver {

	/**
	 * 开机启动广播
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			Properties pp = new Properties();
			try {
				InputStream is = context
						.openFileInput("zhxy.properties");
				pp.load(is);

			} catch (IOException e) {

			}
			String stridentityId = pp.getProperty("remember.identityId");

			if (stridentityId != null && !stridentityId.equals("")) {

				ManageService.startService(context);
			}
		} catch (Exception e) {
		}
	}
}
