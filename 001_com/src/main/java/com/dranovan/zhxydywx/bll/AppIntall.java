/*
 * Copies a file from the app's assets into its private files directory under an APK name, then
 * opens the system installer on the copy. From Android 7.0 the installer gets a content URI served
 * by ApkProvider with a temporary read grant; before that it gets a file URI to the same copy.
 */
package com.dranovan.zhxydywx.bll;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 安装随本应用打包的apk：assets中的文件（扩展名不同以免被压缩）复制为apk后交给系统安装
 */
public class AppIntall {
	private Context context;

	public AppIntall(Context context) {
		this.context = context;
	}

	/**
	 * 把assets中的assetName复制为本应用私有目录下的apkName（别的应用改不了），再打开安装界面；
	 * assets中没有该文件或复制失败时抛出IOException
	 */
	public void intallApp(String apkName, String assetName) throws IOException {
		File apk = new File(context.getFilesDir(), apkName);
		InputStream in = context.getAssets().open(assetName);
		try {
			// FileOutputStream truncates an existing apkName, so a repeated install overwrites the
			// earlier copy.
			FileOutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// 7.0以前安装程序按路径读取，之后经ApkProvider读取
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? Uri.parse("content://" + context.getPackageName() + ".apk/" + apkName) : Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		// NEW_TASK lets a non-activity context start the installer, and the grant flag lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
