/*
 * Application subclass that the system creates once per process: on start it sets an empty VM
 * StrictMode policy, stores itself in a static field, installs the crash handler and sets up the
 * shared ImageLoader. It also keeps a key-value map that any screen can reach through
 * getInstance() to pass objects between screens without intents.
 */
package com.dranovan.zhxydywxoa.consts;

import android.app.Application;
import android.os.Environment;
import android.os.StrictMode;

import com.dranovan.android.base.handler.CrashHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.HashMap;
import java.util.Map;

public class DcAndroidContext extends Application {

	// 图片缓存路径
	public String Images_DIR = Environment.getExternalStorageDirectory()
			.getPath() + "/zhxy/imageloader/Cache";

	/**
	 * Shared store behind getParam, setParam and removeParam; values live until removed or the
	 * process ends.
	 */
	private Map<String, Object> context = new HashMap<String, Object>();

	public Object getParam(String key) {
		return context.get(key);
	}

	public void setParam(String key, Object value) {
		context.put(key, value);
	}

	public void removeParam(String key) {
		context.remove(key);
	}

	private static DcAndroidContext instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static DcAndroidContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 允许把file://路径交给相机和安装程序（targetSdk 24起系统默认禁止）
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		instance = this;

		// Installed after instance is set, so the handler sees a fully set-up application.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		// Images are cached on disk up to 50 MB or 2000 files, named by MD5 of their URI; LIFO
		// loads the newest requests first; the downloader gives up after 5 s to connect or 30 s to
		// read.
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.memoryCacheExtraOptions(480, 800)
				// default = device screen dimensions
				.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(2000)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
				.writeDebugLogs() // Remove for release app
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

}
