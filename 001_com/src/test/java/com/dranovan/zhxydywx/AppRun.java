package com.dranovan.zhxydywx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs an app under Robolectric as the platform does: from its launcher, against the stub backend. */
public final class AppRun {
	private AppRun() {
	}

	/** Starts the stub backend (HTTP, XMPP, SOCKS forwarder) once per JVM, outside the Robolectric sandbox. */
	public static void backend() {
		try {
			ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Backend").getMethod("start").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("stub backend did not start", e);
		}
	}

	/** Starts the activity the launcher starts. */
	public static Activity launch() {
		Context c = RuntimeEnvironment.getApplication();
		Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		return start(i);
	}

	/** Creates, starts and resumes the activity that the intent names, as the platform does. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent i) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, i).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that a started (its next started intent), started in turn; null when it started none. */
	public static Activity next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : start(i);
	}

	/** Runs the main looper's due tasks. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets background work (network, timers) run until the condition holds, moving the main looper's clock along;
	 * fails after the given seconds.
	 */
	public static void waitFor(String what, int seconds, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				if (Boolean.TRUE.equals(condition.call())) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
				Thread.sleep(25);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the activity starts another one, and starts it. */
	public static Activity waitNext(final Activity a, int seconds) {
		final Intent[] got = new Intent[1];
		waitFor("an activity started from " + a.getClass().getSimpleName(), seconds, new Callable<Boolean>() {
			public Boolean call() {
				got[0] = shadowOf(a).getNextStartedActivity();
				return got[0] != null;
			}
		});
		return start(got[0]);
	}

	/** The text a user sees on the activity's window, one view a line, in layout order. */
	public static String screenText(Activity a) {
		StringBuilder sb = new StringBuilder();
		text(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void text(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) text(g.getChildAt(k), sb);
		}
	}

	/** Prints what the screen shows and writes its picture to target/NAME.png (needs native graphics). */
	public static File show(Activity a, String name) throws Exception {
		System.out.println("[" + a.getClass().getName() + "]\n" + screenText(a));
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target", name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("screenshot: " + f.getAbsolutePath());
		return f;
	}
}
