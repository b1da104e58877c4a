/*
 * Downloads an update package on a background thread, saves it under the storage path
 * FilePathHelper picks, and reports to a Handler. run calls downFile, which streams the body in 4
 * KB chunks and posts the total and running sizes in KB as what 0 and 1. On completion it posts
 * down_reboot with the saved path, and any exception becomes down_error.
 */
package com.dranovan.framework.activity.bean;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dranovan.android.base.consts.UpdateGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * 进行具体线程下载
 * 
 */
public class UpdateDownload extends Thread {
	// 接收浏览器发送过来地址
	String apkPathServer = "";
	// 保存到本机的地址
	String apkPath = "";
	// 记录最后一次版本编号
	String lastestVersion = "";
	private Context context;

	private Handler mHandler;

	public UpdateDownload(Handler handler, String url, String version,
			Context context) {
		mHandler = handler;
		this.context = context;
		this.apkPathServer = url;
		this.lastestVersion = version;
	}

	@Override
	public void run() {
		// 下载函数
		try {
			downFile();
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(UpdateGlobal.down_error);
		}
	}

	void downFile() throws Exception {
		FileOutputStream out = null;
		OutputStreamWriter writer = null;
		try {
			String filename = "zhxyoa.apk";
			String url = UpdateGlobal.apkAddress;
			// Backslashes become slashes, so a server path such as "\a\b.apk" is appended to
			// apkAddress as "/a/b.apk".
			apkPathServer = apkPathServer.replace("\\", "/");
			url += apkPathServer;
			URL myURL = new URL(url);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			int fileSize = conn.getContentLength();// 根据响应获取文件大小
			// A missing or zero Content-Length aborts the download, because progress is reported
			// against this size.
			if (fileSize <= 0)
				throw new RuntimeException("无法获知文件大小 ");
			if (is == null)
				throw new RuntimeException("stream is null");
			File file1 = new File(((UpdateGlobal.FilePathHelper
					.getAblePath(context)) + UpdateGlobal.apkPath));
			if (!file1.exists()) {
				file1.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(
					(UpdateGlobal.FilePathHelper.getAblePath(context))
							+ UpdateGlobal.apkPath + filename);
			byte[] buf = new byte[4096];
			int downLoadFileSize = 0;
			// 向handler发消息
			sendMsg(0, "fileSize", fileSize / 1024);
			int numread;
			while ((numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;

				// 向handler发消息
				sendMsg(1, "downLoadFileSize",
						downLoadFileSize / 1024);
				// The 100 ms pause per chunk also paces the progress messages.
				Thread.sleep(100);
			}
			try {
				is.close();
			} catch (Exception ex) {
				Log.e("tag", "error: " + ex.getMessage(), ex);
			}
			// 最后一次下载后，返回全路径(包含文件名)
			if (filename.endsWith(".apk")) {
				apkPath = (UpdateGlobal.FilePathHelper.getAblePath(context))
						+ UpdateGlobal.apkPath + filename;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("-=-------down-=----", e.getMessage());
			// Rethrown so that run turns it into a down_error message instead of the success
			// message below.
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("-=-------down-=----", e.getMessage());
				throw e;
			}
		}

		// Reached only after a finished download; the receiver reads the file location under the
		// key "apkPath".
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("apkPath", apkPath);
		msg.setData(data);
		msg.what = UpdateGlobal.down_reboot;
		mHandler.sendMessage(msg);
	}

	/**
	 * 向handler发消息
	 * 
	 * @param flag
	 * @param key
	 * @param data
	 */
	private void sendMsg(int flag, String key, int data) {
		// flag becomes msg.what, which tells the receiver whether it is getting the total size (0)
		// or progress (1), with the value stored under key.
		Message msg = new Message();
		Bundle data1 = new Bundle();
		data1.putInt(key, data);
		msg.what = flag;
		msg.setData(data1);
		mHandler.sendMessage(msg);
	}
}
