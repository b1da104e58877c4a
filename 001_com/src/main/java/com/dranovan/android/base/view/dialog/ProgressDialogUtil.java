package com.dranovan.android.base.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局唯一的等待对话框
 */
public class ProgressDialogUtil {

	private static ProgressDialog dialog;

	/**
	 * 显示等待对话框，已有一个时先关闭它
	 */
	public static void show(Context context, String message, boolean cancelable) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// 所属页面已关闭
			}
			dialog = null;
		}
	}
}
