/*
 * Static file helpers. They cover checking a path exists, writing bytes under a directory,
 * resolving a media content URI to a path, recursive deletion and copying. Missing directories are
 * created before writing, and save failures are logged and reported as false instead of thrown.
 */
package com.dranovan.android.base.file;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件的保存、复制、删除
 */
public class FileHelper {

	/**
	 * 语音（或视频）文件是否已在本地
	 */
	public static boolean existVoiceFile(String fileName) {
		// A null name gives false instead of throwing.
		return fileName != null && new File(fileName).exists();
	}

	/**
	 * 把数据存为文件fileName（不是绝对路径时放在dir下），目录不存在时创建
	 * 
	 * @return 是否保存成功
	 */
	public static boolean saveVoiceFile(byte[] data, String fileName, String dir) {
		File folder = new File(dir);
		if (!folder.exists()) {
			// The result of mkdirs is not checked; a failure shows up as an IOException when the
			// file is opened.
			folder.mkdirs();
		}
		File file = new File(fileName);
		// An absolute fileName is used as is and dir is ignored for it; a relative one is placed
		// inside dir.
		if (!file.isAbsolute()) {
			file = new File(folder, fileName);
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				// Closing in finally releases the file even when write throws.
				out.close();
			}
			return true;
		} catch (IOException e) {
			Log.e("FileHelper", "could not save " + file, e);
			return false;
		}
	}

	/**
	 * 媒体库地址对应的文件路径；查不到时返回null
	 */
	public static String getRealPathFromURI(Uri contentUri, Activity activity) {
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
			// Only the first row is read; an empty cursor gives null.
			return cursor.moveToFirst() ? cursor.getString(index) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteFile(File file) {
		// Children are deleted first because a directory must be empty before it can be deleted.
		// listFiles may return null, for example when the directory cannot be read.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		// The result of delete is not checked.
		file.delete();
	}

	/**
	 * 复制文件；目标已存在且不覆盖时不复制
	 */
	public static void copyFile(File source, String target, boolean overwrite) throws IOException {
		File dest = new File(target);
		// An existing target is left untouched unless overwrite is true.
		if (dest.exists() && !overwrite) {
			return;
		}
		File dir = dest.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = new FileInputStream(source);
		FileOutputStream out = new FileOutputStream(dest);
		try {
			// Copies in 8 KiB chunks; read returns -1 at end of stream.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
