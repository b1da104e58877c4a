/*
 * Holds the codes a download thread sends to a Handler, the server addresses for update files, and
 * the path pieces joined into the local save location. FilePathHelper picks the external storage
 * root when an SD card is present and the app's private files directory otherwise.
 */
package com.dranovan.android.base.consts;

import android.content.Context;
import android.os.Environment;

import com.dranovan.android.base.util.AndroidUtil;

import java.io.File;

/**
 * 定义全局变量
 * 
 */
public interface UpdateGlobal {
	// 定义与Handler互交标示
	int down_cancle = 0X108;// 取消
	int down_file = 0X107;// 下载进度条
	int down_error = 0X109;// 错误

	int down_reboot = 0X110;// 下载成功

	int lastest_version = 0X112;// 获取最新版本编号
	int obtained_version = 0X111;// 获取当前的版本编号

	// 新版本服务地址
	String versionServletAddress = "http://www.campus-update.example/zhxy-oa-mobile/client/public/upgradedVersion";
	String apkAddress = "http://www.campus-update.example/static";
	// 保存文件
	public static final String apkDirectry = "zhxyoa";
	String basePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separatorChar;
	/**
	 * Starts and ends with a separator, so external paths get a doubled separator while private
	 * paths, which lack a trailing one, join cleanly.
	 */
	String apkPath = File.separatorChar + apkDirectry + File.separatorChar;
	String tempPath = File.separatorChar + "tmp" + File.separatorChar;

	class FilePathHelper {
		/**
		 * 返回可用的路径，优先选择SD卡，如果SD卡不存在则选择手机存储路径
		 */
		public static String getAblePath(Context context) {
			// Without a context there is no private directory to fall back on, so the external
			// root is returned.
			if (context == null) {
				return basePath;
			}
			boolean hasSDCard = AndroidUtil.isHasSDCard();
			return hasSDCard ? basePath : context.getFilesDir()
					.getAbsolutePath();
		}

	}
}
