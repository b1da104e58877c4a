package com.dranovan.android.base.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.dranovan.android.base.consts.ApplicationGlobal;

/**
 * 把图片保存到存储卡的缓存目录，并从中读回
 */
public class CacheHelper {

	public static final String CACHE_DIR = ApplicationGlobal.FILE_DIR + "cache/";

	/**
	 * 读取缓存的图片；文件不存在或无法解码时返回null
	 */
	public Bitmap GetCacheImage(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 以JPEG保存到缓存目录下的fileName，返回保存的完整路径；失败时返回null
	 */
	public String saveBmpToSd(Bitmap bitmap, String fileName) {
		File dir = new File(CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
