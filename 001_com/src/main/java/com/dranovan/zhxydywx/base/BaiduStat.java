/*
 * Static wrappers over Baidu StatService. Each page calls onResume and onPause in pairs, and
 * onEvent records custom events.
 */
package com.dranovan.zhxydywx.base;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 百度统计：页面进入、离开与事件，交给统计SDK
 */
public class BaiduStat {

	/**
	 * 页面开始（在onResume中调用）
	 */
	public static void onResume(Context context) {
		StatService.onResume(context);
	}

	/**
	 * 页面结束（在onPause中调用）
	 */
	public static void onPause(Context context) {
		StatService.onPause(context);
	}

	/**
	 * 记录一次事件，eventId同时作为标签
	 */
	public static void onEvent(Context context, String eventId) {
		// The eventId is passed again as the label, so every event is logged with its label equal
		// to its id.
		StatService.onEvent(context, eventId, eventId);
	}
}
