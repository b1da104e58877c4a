package com.dranovan.android.base.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.dranovan.android.base.consts.ApplicationGlobal;

/**
 * 通过GET下载内容
 */
public class HttpDownloader {

	/**
	 * 下载图片等内容为字节数组；失败时返回null
	 */
	public byte[] loadImageByteFromUrl(String url) {
		try {
			HttpURLConnection conn = open(url, null);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				return SocketHttpRequester.read(conn.getInputStream());
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 下载文件到存储卡根目录下的fileName（相对路径）
	 * 
	 * @return 0 成功，-1 失败
	 */
	public int downFile(String url, String fileName, String cookie) {
		try {
			HttpURLConnection conn = open(url, cookie);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return -1;
				}
				File file = new File(ApplicationGlobal.SAVE_IMAGE_PATH + fileName);
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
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
				return 0;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return -1;
		}
	}

	private HttpURLConnection open(String url, String cookie) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(60 * 1000);
		if (cookie != null) {
			conn.setRequestProperty("cookie", cookie);
		}
		return conn;
	}
}
