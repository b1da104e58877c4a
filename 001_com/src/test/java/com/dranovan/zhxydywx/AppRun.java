/*
 * Test helpers that run the app under Robolectric the way the platform would. start builds an
 * activity through its lifecycle up to resumed, and next and waitNext follow the intents an
 * activity starts. waitFor alternates between advancing the main looper's clock and briefly
 * sleeping, so background threads and posted tasks both make progress until a condition holds or a
 * real-time deadline passes. screenText flattens the visible text of a window for assertions. The
 * openEvery, hostEvery, showEvery and inflateEvery helpers start every screen, fragment, dialog
 * and layout, and collect each failure as a line summarised by cause rather than stopping at the
 * first one.
 */
package com.dranovan.zhxydywx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
			// Loading through the system class loader keeps the backend class outside
			// Robolectric's instrumenting loader. A missing class, or start throwing, is rethrown
			// as IllegalStateException.
			ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Backend").getMethod("start").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("stub backend did not start", e);
		}
	}

	/** Starts the activity the launcher starts. */
	public static Activity launch() {
		Context c = RuntimeEnvironment.getApplication();
		// Uses the intent that the package manager gives for the launcher entry, so the test
		// starts on the same screen the launcher would open.
		Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		return start(i);
	}

	/** Creates, starts and resumes the activity that the intent names, as the platform does. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent i) {
		try {
			// The class is resolved from the intent's component name. An intent without a
			// component fails here with a null pointer, and an unknown class fails as
			// IllegalStateException.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			// setup() takes the activity through create, start, post-create, resume and visible.
			// The idle afterwards runs what those callbacks posted to the main looper.
			Activity a = Robolectric.buildActivity(cls, i).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that a started (its next started intent), started in turn; null when it started none. */
	public static Activity next(Activity a) {
		// Taking the intent removes it from the shadow's queue, so calling next again returns the
		// activity started after it.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : start(i);
	}

	/** The user comes back to a (the screen above it closed): it pauses and resumes. */
	public static void resume(Activity a) {
		// A plain Instrumentation is used only to invoke onPause and then onResume on a, in that
		// order, as when the screen above it closes.
		android.app.Instrumentation platform = new android.app.Instrumentation();
		platform.callActivityOnPause(a);
		platform.callActivityOnResume(a);
		idle();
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
		// The deadline is in real time. For example, seconds = 5 stops after about 5000 ms of wall
		// clock, no matter how far the looper's clock has been moved.
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (true) {
				// Each round first advances the main looper's clock by 100 ms, so timers and
				// posted work fall due, and only then evaluates the condition.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				if (Boolean.TRUE.equals(condition.call())) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
				// The short real sleep gives network and other background threads time to deliver
				// what the looper will run in the next round.
				Thread.sleep(25);
			}
		} catch (AssertionError e) {
			// Timeout and assertion failures inside the condition pass through unchanged. Any
			// other exception thrown by the condition is wrapped as IllegalStateException.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits until the activity starts another one, and starts it. */
	public static Activity waitNext(final Activity a, int seconds) {
		// A one-element array lets the anonymous condition hand the intent it took back out, since
		// captured locals must be final.
		final Intent[] got = new Intent[1];
		waitFor("an activity started from " + a.getClass().getSimpleName(), seconds, new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes the next started intent off the queue, so this returns the first
				// one started after any already consumed.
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
		// A view that is not VISIBLE is skipped together with its whole subtree, so text under an
		// INVISIBLE or GONE parent never counts.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Text is trimmed, and blank text is dropped. A view holding only spaces adds no line.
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
		// Sizes are clamped to at least 1 because creating a bitmap with a zero width or height
		// throws, which would happen for a window that has not been laid out.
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

	/**
	 * Starts every activity the app's manifest declares (but the skipped one: nothing starts it) with the extras
	 * its callers give ("key=value" String, "#key=1" int, "!key" true; first cell the class's simple name) and
	 * returns what failed: an exception, no onResume, or no layout while it hands over to no other screen.
	 * Adds the started activities to shown.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> openEvery(String[][] extras, String skip, List<Object> shown) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Filled by the lifecycle callback below. An activity counts as opened only if its
		// onResume has run.
		final Set<Activity> resumed = new HashSet<Activity>();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) {
				resumed.add(a);
			}

			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
		List<String> failures = new ArrayList<String>();
		for (ActivityInfo ai : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			// Extras rows are matched on the simple class name, the part after the last dot of the
			// manifest name.
			String name = ai.name.substring(ai.name.lastIndexOf('.') + 1);
			if (name.equals(skip)) continue;
			Bundle b = new Bundle();
			for (String[] row : extras) {
				// Cells after the first apply only when the row's first cell equals this
				// activity's simple name. For example, {"XActivity", "id=5", "#n=2", "!f"} gives
				// id as the String "5", n as the int 2 and f as true. Every cell that does not
				// start with ! must contain =, because the parsing happens outside the try.
				for (int k = 1; k < row.length && row[0].equals(name); k++) {
					String s = row[k];
					int eq = s.indexOf('=');
					if (s.startsWith("!")) b.putBoolean(s.substring(1), true);
					else if (s.startsWith("#")) b.putInt(s.substring(1, eq), Integer.parseInt(s.substring(eq + 1)));
					else b.putString(s.substring(0, eq), s.substring(eq + 1));
				}
			}
			try {
				Intent i = new Intent().setClassName(app, ai.name);
				// Extras are attached only when some row matched, so unmatched activities start
				// with a bare intent.
				if (!b.isEmpty()) i.putExtras(b);
				Activity a = Robolectric.buildActivity((Class<Activity>) Class.forName(ai.name), i).setup().get();
				idle();
				shown.add(a);
				// A missing resume is reported first. "no layout" is reported only when the
				// content frame is empty and the activity did not start another screen. The peek
				// leaves that intent on the queue.
				if (!resumed.contains(a)) failures.add(name + ": not resumed");
				else if (((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 0
						&& shadowOf(a).peekNextStartedActivity() == null) failures.add(name + ": no layout");
			} catch (Throwable t) {
				failures.add(name + ": " + cause(t));
			}
		}
		return failures;
	}

	/** Adds each fragment to the activity's content, adding to failures what throws or shows no view. */
	public static void hostEvery(FragmentActivity host, Fragment[] fragments, List<String> failures) {
		FragmentManager fm = host.getSupportFragmentManager();
		for (Fragment f : fragments) {
			try {
				fm.beginTransaction().add(android.R.id.content, f).commit();
				// Executing the pending transactions right away makes the add take effect now, so
				// getView reflects whether onCreateView produced a view.
				fm.executePendingTransactions();
				idle();
				if (f.getView() == null) failures.add(f.getClass().getSimpleName() + ": no view");
			} catch (Throwable t) {
				failures.add(f.getClass().getSimpleName() + ": " + cause(t));
			}
		}
	}

	/**
	 * Builds and shows each dialog class named (prefix + name; an inner class takes its screen, fragment or
	 * adapter from shown), adding what fails to failures.
	 */
	public static void showEvery(String prefix, String[] dialogs, List<Object> shown, Activity main,
			List<String> failures) {
		for (String d : dialogs) {
			try {
				Constructor<?> k = null;
				for (Constructor<?> c : Class.forName(prefix + d).getDeclaredConstructors()) {
					// The constructor with the fewest parameters is chosen. On a tie, the first
					// one found stays.
					if (k == null || c.getParameterTypes().length < k.getParameterTypes().length) k = c;
				}
				k.setAccessible(true);
				Class<?>[] ps = k.getParameterTypes();
				Object[] args = new Object[ps.length];
				// Arguments are built left to right. From the second one on, args[0] is passed as
				// the outer object, so an inner class's Context parameter can reuse its enclosing
				// activity. The first argument gets null there, and its Context falls back to
				// main.
				for (int n = 0; n < ps.length; n++) args[n] = arg(ps[n], n == 0 ? null : args[0], shown, main);
				((Dialog) k.newInstance(args)).show();
				idle();
			} catch (Throwable t) {
				failures.add(d + ": " + cause(t));
			}
		}
	}

	/** A constructor argument: the enclosing screen, fragment or adapter shown; its activity as context; plain values. */
	private static Object arg(Class<?> type, Object outer, List<Object> shown, Activity main) {
		// Plain types get fixed values: 1 for int or Integer, 1L for long and "1" for String. Any
		// List parameter gets a one-element list.
		if (type == int.class || type == Integer.class) return 1;
		if (type == long.class) return 1L;
		if (type == String.class) return "1";
		if (List.class.isAssignableFrom(type)) return new ArrayList<Object>(Arrays.asList("13800000001"));
		if (type == Context.class) return outer instanceof Activity ? outer : main;
		if (type == Handler.class) return new Handler(Looper.getMainLooper());
		// Shown objects are searched in the order they were added, so an earlier instance wins.
		// For each activity, the adapters in its view tree are searched before moving to the next
		// shown object.
		for (Object o : shown) {
			if (type.isInstance(o)) return o;
			if (o instanceof Activity) {
				Object a = adapter(((Activity) o).getWindow().getDecorView(), type);
				if (a != null) return a;
			}
		}
		// Thrown when no shown object or adapter fits. showEvery records it as that dialog's
		// failure.
		throw new IllegalStateException("no " + type.getSimpleName() + " shown");
	}

	private static Object adapter(View v, Class<?> type) {
		if (v instanceof AdapterView) {
			Object a = ((AdapterView<?>) v).getAdapter();
			// A wrapping adapter, as used by list views with header or footer views, is unwrapped
			// so that the app's own adapter class can match.
			if (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
			if (type.isInstance(a)) return a;
		}
		if (v instanceof ViewGroup) {
			// The search is depth-first and stops at the first matching adapter in child order.
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				Object a = adapter(((ViewGroup) v).getChildAt(k), type);
				if (a != null) return a;
			}
		}
		return null;
	}

	/** Inflates every layout of the R.layout class given, adding what fails to failures. */
	public static void inflateEvery(Class<?> layouts, Context c, List<String> failures) {
		LayoutInflater inflater = LayoutInflater.from(c);
		// Each public field of the given layouts class is read as an int layout id.
		for (Field f : layouts.getFields()) {
			try {
				// A FrameLayout parent lets the root's layout parameters be resolved, while
				// attachToRoot false keeps the inflated view detached.
				inflater.inflate(f.getInt(null), new FrameLayout(c), false);
			} catch (Throwable t) {
				failures.add("layout " + f.getName() + ": " + cause(t));
			}
		}
	}

	/** The root cause of a failure and the first line of the project's code it passed. */
	public static String cause(Throwable t) {
		while (t.getCause() != null) t = t.getCause();
		for (StackTraceElement e : t.getStackTrace()) {
			// The first stack frame whose class name starts with com.dranovan points the failure
			// line at the project's own code rather than at library frames. Without such a frame,
			// only the exception is reported.
			if (e.getClassName().startsWith("com.dranovan")) return t + " at " + e;
		}
		return t.toString();
	}
}
