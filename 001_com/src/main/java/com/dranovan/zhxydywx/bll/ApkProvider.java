/*
 * Hands an APK in the app's private files directory to the system installer as a read-only file
 * descriptor. AppIntall copies the file there and builds the content URI this provider answers.
 * Only openFile and getType do any work; query and the write methods return null or zero.
 */
package com.dranovan.zhxydywx.bll;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把AppIntall复制到本应用私有目录下的apk只读地交给系统安装程序（content://包名.apk/文件名，需临时读权限）
 */
public class ApkProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// 只取文件名，路径不会出私有目录
		File apk = new File(getContext().getFilesDir(), new File(uri.getLastPathSegment()).getName());
		// The requested mode is not consulted, so the descriptor is opened read-only whatever the
		// caller asks for.
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Same MIME type that AppIntall puts on the installer intent.
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
