package com.dranovan.android.base.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 在后台线程下载网络图片，结果在主线程回调；已下载的图片缓存在内存中
 */
public class AsyncImageLoader {

	private final Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 下载完成的回调 */
	public interface ImageCallback {
		void imageLoaded(Bitmap image);
	}

	/** 下载完成的回调，带回图片地址和调用方给的标识；实现与调用的重载对应的方法 */
	public static abstract class ImageUrlCallback {
		public void imageLoaded(Bitmap image, String imageUrl, String id) {
		}

		public void imageLoaded(Bitmap image, String imageUrl, Integer id) {
		}
	}

	/**
	 * 有缓存时直接返回图片；否则返回null，下载完成后回调
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		Bitmap cached = getCached(imageUrl);
		if (cached != null) {
			return cached;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = loadAndCache(imageUrl);
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap);
					}
				});
			}
		}.start();
		return null;
	}

	public Bitmap loadDrawable(final String imageUrl, final String id, final ImageUrlCallback callback) {
		Bitmap cached = getCached(imageUrl);
		if (cached != null) {
			return cached;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = loadAndCache(imageUrl);
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap, imageUrl, id);
					}
				});
			}
		}.start();
		return null;
	}

	public Bitmap loadDrawable(final String imageUrl, final int id, final ImageUrlCallback callback) {
		Bitmap cached = getCached(imageUrl);
		if (cached != null) {
			return cached;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = loadAndCache(imageUrl);
				handler.post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap, imageUrl, Integer.valueOf(id));
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * 在当前线程下载并解码图片；失败时返回null
	 */
	public Bitmap loadImageFromUrl(String url) {
		byte[] data = new HttpDownloader().loadImageByteFromUrl(url);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private Bitmap getCached(String imageUrl) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			Bitmap bitmap = ref == null ? null : ref.get();
			return bitmap == null || bitmap.isRecycled() ? null : bitmap;
		}
	}

	private Bitmap loadAndCache(String imageUrl) {
		Bitmap bitmap = loadImageFromUrl(imageUrl);
		if (bitmap != null) {
			synchronized (imageCache) {
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
