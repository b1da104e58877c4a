package com.dranovan.zhxydywx.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dranovan.zhxydywx.ssqActivity.SsqMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络文件（视频等）到本地，在后台线程中进行。本地文件的保存、复制、删除见
 * com.dranovan.android.base.file.FileHelper
 */
public class FileHelper {

	/**
	 * 下载结束时回调（在下载线程中）：isdownload为是否成功，downloadUrl为地址，fileName为本地文件
	 */
	public interface FileCallback {
		void fileLoaded(boolean isdownload, String downloadUrl, String fileName);
	}

	/**
	 * 下载url到fileName（不是绝对路径时放在dir下），结束后回调callback
	 */
	public void loadFile(final String url, final String dir, final String fileName, final FileCallback callback) {
		new Thread() {
			@Override
			public void run() {
				String path = localPath(dir, fileName);
				boolean ok = save(url, path);
				if (callback != null) {
					callback.fileLoaded(ok, url, path);
				}
			}
		}.start();
	}

	/**
	 * 师生圈视频下载：成功后向SsqMainActivity.handler发送what 6，数据为videopath、id、filename
	 */
	public void download(final String url, final String dir, final String fileName, final String id) {
		new Thread() {
			@Override
			public void run() {
				String path = localPath(dir, fileName);
				if (!save(url, path)) {
					return;
				}
				Handler handler = SsqMainActivity.handler;
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = 6;
					Bundle data = new Bundle();
					data.putString("videopath", url);
					data.putString("id", id);
					data.putString("filename", path);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private static String localPath(String dir, String fileName) {
		File file = new File(fileName);
		if (!file.isAbsolute() && dir != null) {
			file = new File(dir, fileName);
		}
		return file.getPath();
	}

	// 先写入临时文件，完整下载后再改名，失败时不留下半个文件
	private static boolean save(String url, String path) {
		File file = new File(path);
		File folder = file.getParentFile();
		if (folder != null && !folder.exists()) {
			folder.mkdirs();
		}
		File temp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			if (file.exists()) {
				file.delete();
			}
			return temp.renameTo(file);
		} catch (IOException e) {
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
