/*
 * Tells whether a process with a given name is among the running app processes reported by
 * ActivityManager.
 */
package com.dranovan.zhxydywx.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * 服务用的进程工具
 */
public class Utils {

	/**
	 * 名为processName的进程是否在运行
	 */
	public static boolean isProessRunning(Context context, String processName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// The system may return null when nothing is listed; that counts as not running.
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo info : processes) {
			if (info.processName.equals(processName)) {
				return true;
			}
		}
		return false;
	}
}
