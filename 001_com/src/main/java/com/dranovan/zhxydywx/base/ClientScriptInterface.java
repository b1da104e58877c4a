/*
 * Connects page script calls to native actions: playing a downloaded media file and
 * batch-downloading files into the zhxy folder under ApplicationGlobal.SAVE_IMAGE_PATH.
 * downLoadAllByIds opens a progress dialog first. A worker thread then downloads each file and
 * posts messages to progressHandler, which advances the dialog for each file and dismisses it at
 * the end. Both paths call isInsideZhxyFolder before touching a file.
 */
package com.dranovan.zhxydywx.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.consts.ApplicationGlobal;
import com.dranovan.android.base.http.HttpDownloader;
import com.dranovan.android.base.util.FileUtils;
import com.dranovan.android.base.view.dialog.ToastUtil;

/*
 * js与本地交互接口
 */
public class ClientScriptInterface {
	private Context context;
	public static final int DOWNLOAD_OVER = 0;
	public static final int REFRESH_PROCESS = 1;

	public ClientScriptInterface(Context context) {
		this.context = context;

	}

	public void playMusic(String fileName) {
		final String filePath = "zhxy/" + fileName;
		FileUtils fileUtils = new FileUtils();

		if (!isInsideZhxyFolder(filePath) || !fileUtils.isFileExist(filePath)) {
			ToastUtil.toastShort(context, "请先下载文件后,再进行播放!");
		} else {
			String filepath=ApplicationGlobal.SAVE_IMAGE_PATH+filePath;
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + filepath);
			it.setDataAndType(uri, "video/*");
			context.startActivity(it);

		}

	}

	public void downLoadAllByIds(String action,String preName,String ids, String filenames) {

		final String url = "http://www.edu-service.example/zhxy-mobile/" + action;

		// Ids and names are pipe-separated and paired by index, e.g. ids "7|9" with names
		// "a.mp3|b.mp3". If the counts differ, the call does nothing.
		final String[] idArr = ids.split("\\|");

		final String[] filenameArr = filenames.split("\\|");
		
		if (filenameArr.length == idArr.length) {

			String cookieString = (String) ((DcAndroidContext) context
					.getApplicationContext()).getParam("cookie");
			
			String access_token= (String) ((DcAndroidContext) context.
					getApplicationContext()).getParam("access_token");

			showProgressDialog(idArr.length);

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						for (int i = 0; i < idArr.length; i++) {
							

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							String s ;
							
							if(preName==null){
								
								s=filenameArr[i];
								
							}else{
								// With preName "x" and name "a.mp3", the file is saved as
								// zhxy/x_a.mp3.
								s=preName+"_"+filenameArr[i];
								
							}
							
							// A skipped entry sends no progress message.
							if (!isInsideZhxyFolder("zhxy/" + s)) {
								continue;
							}
							
							HttpDownloader fd = new HttpDownloader();
							fd.downFile(url+"?access_token="+access_token+"&id="+idArr[i], "zhxy/" + s, cookieString);
							Message msg = Message.obtain();
							msg.obj = s;
							msg.what = REFRESH_PROCESS;
							progressHandler.sendMessage(msg);

						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Sent in finally so the dialog is dismissed even when a download throws.
						progressHandler.sendEmptyMessage(DOWNLOAD_OVER);

					}
				}
			}).start();

		}

	}

	private static boolean isInsideZhxyFolder(String relativePath) {
		try {
			File base = new File(ApplicationGlobal.SAVE_IMAGE_PATH + "zhxy").getCanonicalFile();
			File target = new File(ApplicationGlobal.SAVE_IMAGE_PATH + relativePath).getCanonicalFile();
			// Canonicalization resolves ".." first, so "zhxy/../x" fails. The appended separator
			// rejects the zhxy folder itself and siblings such as "zhxyfoo". An IOException counts
			// as outside.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private ProgressDialog dialog;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, so
	 * the object must be built on a looper thread, where the dialog updates then run.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载结束
			case DOWNLOAD_OVER:
				dialog.dismiss();
				ToastUtil.toastLong(context, "文件已成功下载至：sdcard/zhxy文件夹.");
				break;
			// 刷新下载进度
			case REFRESH_PROCESS:
				String filename = (String) msg.obj;
				dialog.incrementProgressBy(1);
				break;
			}
		}
	};

	/**
	 * 正在下载的进度条
	 */
	public void showProgressDialog(int max) {
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setTitle("文件下载");
		dialog.setMessage("文件下载中,请稍后……");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		dialog.setProgress(0);

		dialog.setMax(max);

		dialog.show();

	}

}
