package com.dranovan.android.base.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

import org.json.JSONObject;

import com.dranovan.android.base.util.AndroidUtil;

/**
 * 检查新版本：有新版本时询问是否更新，下载时显示进度，下载完成后打开安装。
 * 对话框都在代码中构建，不用资源。
 */
public class UpdateVersionUtil {

	private final Activity context;
	private final String versionUrl;
	private final Runnable onFinish;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;

	public UpdateVersionUtil(Activity context) {
		this(context, null, null);
	}

	/**
	 * @param versionUrl 版本查询地址，null时用本应用的默认地址
	 * @param onFinish 不更新（没有新版本、查询失败、用户选择以后再说、下载失败）时在主线程执行，可为null
	 */
	public UpdateVersionUtil(Activity context, String versionUrl, Runnable onFinish) {
		this.context = context;
		this.versionUrl = versionUrl;
		this.onFinish = onFinish;
	}

	/**
	 * 在后台查询新版本
	 * 
	 * @param showTip 为true时，没有新版本或查询失败也提示用户
	 */
	public void getUpdateActiviy(final boolean showTip) {
		new Thread() {
			public void run() {
				JSONObject info = null;
				boolean failed = false;
				try {
					String result = versionUrl == null ? UpdateVersion.getLastestVersion(Build.MODEL)
							: UpdateVersion.getLastestVersion(versionUrl, Build.MODEL);
					if (result != null && result.trim().length() > 0 && !"no".equals(result.trim())) {
						JSONObject json = new JSONObject(result);
						String version = json.getString("version");
						if (isNewer(version, AndroidUtil.getVerName(context))) {
							info = json;
						}
					}
				} catch (Exception e) {
					failed = true;
				}
				final JSONObject found = info;
				final boolean error = failed;
				mainHandler.post(new Runnable() {
					public void run() {
						if (context.isFinishing()) {
							return;
						}
						if (found != null) {
							showUpdateDialog(found);
						} else {
							if (showTip) {
								Toast.makeText(context, error ? "检查更新失败" : "当前已是最新版本", Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 服务器版本是否比本地新：两边都是3段数字时逐段比较，否则不相同即算新
	 */
	static boolean isNewer(String latest, String local) {
		if (latest == null || latest.trim().length() == 0 || "null".equals(latest)) {
			return false;
		}
		latest = latest.trim();
		local = local == null ? "" : local.trim();
		if (latest.equals(local)) {
			return false;
		}
		String[] a = latest.split("\\.");
		String[] b = local.split("\\.");
		if (a.length == 3 && b.length == 3) {
			try {
				for (int i = 0; i < 3; i++) {
					int last = Integer.parseInt(a[i]);
					int mine = Integer.parseInt(b[i]);
					if (last != mine) {
						return last > mine;
					}
				}
				return false;
			} catch (NumberFormatException e) {
				return true;
			}
		}
		return true;
	}

	private void showUpdateDialog(JSONObject info) {
		final String filePath = info.optString("filePath", "");
		final String version = info.optString("version", "");
		boolean forced = "1".equals(info.isNull("isupdateapk") ? "0" : info.optString("isupdateapk"));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本 " + version);
		builder.setMessage(info.optString("versionDesc", ""));
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				download(filePath, version);
			}
		});
		if (!forced) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
		builder.show();
	}

	private void download(String filePath, String version) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					progressDialog.setMax(msg.getData().getInt("fileSize"));
					break;
				case 1:
					progressDialog.setProgress(msg.getData().getInt("downLoadFileSize"));
					break;
				case 0x110:
					progressDialog.dismiss();
					install(msg.getData().getString("apkPath"));
					break;
				case 0x109:
					progressDialog.dismiss();
					Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
			}
		};
		new UpdateDownload(handler, filePath, version, context).start();
	}

	private void install(String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (onFinish != null) {
			context.finish();
		}
	}

	private void finish() {
		if (onFinish != null) {
			onFinish.run();
		}
	}
}
