package com.dranovan.android.base.handler;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.dranovan.android.base.consts.ApplicationGlobal;

/**
 * 未捕获异常的处理：把异常写入日志文件，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		Log.e(TAG, sw.toString());
		try {
			File dir = new File(ApplicationGlobal.LOG_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
			FileWriter writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
			try {
				writer.write(context == null ? "" : context.getPackageName() + "\n");
				writer.write(sw.toString());
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "could not write crash log", e);
		}
	}
}
