/*
 * Camera and album requests both end in onActivityResult. It resolves the listener and takes the
 * picture either from the camera's "data" extra or by decoding the returned address. It then
 * encodes the picture according to returnType and calls onSuccess or onError with the same request
 * code the caller passed in.
 */
package com.dranovan.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.dranovan.framework.activity.bean.ILauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a small photo with the camera or picks one from the album and hands it to the launcher
 * listener (by default the activity itself when it implements ILauncherListener): return type 1
 * passes the path of a JPEG file written to the cache folder, return type 0 the Base64 text of
 * the PNG image.
 */
public class BasePhotoPickerActivity extends Activity implements ILauncher {
	/** Longest side of a picked picture, in pixels. */
	private static final int SMALL_SIZE = 800;
	/**
	 * Any value other than 0 takes the file-path branch, so only 0 is special: it selects Base64
	 * PNG text.
	 */
	private int returnType = 1;
	private ILauncherListener launcherListener;

	public void SetReturnType(int type) {
		returnType = type;
	}

	public int GetReturnType() {
		return returnType;
	}

	@Override
	public ILauncherListener getLauncherListener() {
		// An explicitly set listener wins; the activity serves as its own listener only when none
		// is set and it implements the interface.
		if (launcherListener == null && this instanceof ILauncherListener) {
			return (ILauncherListener) this;
		}
		return launcherListener;
	}

	@Override
	public void setLauncherListener(ILauncherListener launcherListener) {
		this.launcherListener = launcherListener;
	}

	/**
	 * Opens the camera; it returns a small picture with its result.
	 */
	public void TakeSmallPicture(int requestCode) {
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
	}

	/**
	 * Opens the album to choose one picture.
	 */
	public void ChooseSmallPicture(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ILauncherListener listener = getLauncherListener();
		// A cancelled result, missing data or absent listener ends silently, without onError.
		if (listener == null || resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		Bundle extras = data.getExtras();
		// A camera capture without an output file returns its small picture as a Bitmap under
		// "data"; an album pick returns an address in getData instead.
		if (extras != null && extras.get("data") instanceof Bitmap) {
			bitmap = (Bitmap) extras.get("data");
		} else if (data.getData() != null) {
			bitmap = decodeUriAsBitmap(data.getData());
		}
		// Reached when neither source yields a bitmap, including an address that decodeUriAsBitmap
		// could not read.
		if (bitmap == null) {
			listener.onError(this, requestCode, "no picture");
			return;
		}
		try {
			if (returnType == 0) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// PNG is lossless, so the encoder ignores the quality value 100.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				listener.onSuccess(this, requestCode, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
			} else {
				// External cache is preferred, with the internal cache as the fallback when it is
				// unavailable; each file is named by the current time in milliseconds.
				File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
				File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				listener.onSuccess(this, requestCode, file.getAbsolutePath());
			}
		} catch (Exception e) {
			// Any failure while encoding or writing goes to onError; String.valueOf turns a null
			// message into the text "null".
			listener.onError(this, requestCode, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Decodes a content or file address, or a plain file path, scaled down so that its longest
	 * side is near SMALL_SIZE; null when it cannot be read.
	 */
	public Bitmap decodeUriAsBitmap(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// First pass with inJustDecodeBounds: only outWidth and outHeight are filled, no
			// pixels are decoded.
			decode(uri, bounds);
			BitmapFactory.Options options = new BitmapFactory.Options();
			int longest = Math.max(bounds.outWidth, bounds.outHeight);
			options.inSampleSize = 1;
			// Doubles the sample size while one more halving still leaves the longest side at or
			// above 800. For example, 3000 px gives 2 because 3000/4 = 750 < 800, 1600 px gives 2
			// for an 800 px result, and anything under 1600 stays at 1.
			while (longest / (options.inSampleSize * 2) >= SMALL_SIZE) {
				options.inSampleSize *= 2;
			}
			return decode(uri, options);
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws Exception {
		if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
			return BitmapFactory.decodeFile(uri.getPath(), options);
		}
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Reverse of the returnType 0 output: turns Base64 text back into a Bitmap.
	 */
	public Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
