/*
 * Shows a message as a short or long Android toast, building and showing a new Toast on every
 * call.
 */
package com.dranovan.android.base.view.dialog;

import android.content.Context;
import android.widget.Toast;

/**
 * 用于在页面提示一个message
 */
public class ToastUtil {

	public static void toastShort(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	public static void toastLong(Context context,CharSequence msg){
		 Toast.makeText(context,msg, Toast.LENGTH_LONG).show();
	}

}
