/*
 * Starts app 2's ClientPage the way app 1 hands off to it, and calls the server the way its pages
 * do. open chains token, fromApp1 and start, then waits for a loaded URL holding the token. start
 * records each controller in RUNNING, which next, resume and pick rely on. js and follow enter the
 * shell through its JavaScript interface and its WebViewClient.
 */
package com.dranovan.zhxydywxoa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.dranovan.zhxydywx.AppRun;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts app 2 as app 1 does and talks to the stub backend the way a server page or app 1 does. */
final class Oa {
	static final String OA = "http://www.edu.example/zhxy-oa-mobile/client/";

	private Oa() {
	}

	/** A token of the account, as app 1's login gets it (password grant). */
	static String token(String user) throws Exception {
		// The password is sent as the Base64 of its MD5 digest, and NO_WRAP keeps any line break
		// out of the form value.
		String pwd = android.util.Base64.encodeToString(MessageDigest.getInstance("MD5").digest("123456".getBytes("UTF-8")), android.util.Base64.NO_WRAP);
		// URL-encoding is needed because Base64 output can contain +, / and =.
		String body = "grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&username=" + user + "&password="
				+ URLEncoder.encode(pwd, "UTF-8");
		return new JSONObject(http("http://www.school-portal.example/zhxy-mobile/oauth/token", body)).getString("access_token");
	}

	/** GET (body null) or form POST; the reply body. */
	static String http(String url, String body) throws Exception {
		// A null body makes bytes send a plain GET; the form content type is only set on a request
		// that has a body.
		return new String(bytes(url, body == null ? null : body.getBytes("UTF-8"), "application/x-www-form-urlencoded"), "UTF-8");
	}

	/** A multipart POST with text fields (name, value, ...) and one file part "file"; the reply body. */
	static String upload(String url, String fileName, byte[] data, String... fields) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// fields is read in name-value pairs, so "title", "公开课" becomes one text part; the array
		// must have an even length.
		for (int k = 0; k < fields.length; k += 2)
			b.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + fields[k] + "\"\r\n\r\n" + fields[k + 1] + "\r\n").getBytes("UTF-8"));
		// The file part is always named file and typed image/png, whatever fileName says.
		b.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		b.write(data);
		b.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		return new String(bytes(url, b.toByteArray(), "multipart/form-data; boundary=XyZ"), "UTF-8");
	}

	/** A picture the stub server serves (a plain PNG). */
	static byte[] picture() throws Exception {
		return bytes("http://www.school-portal.example/img/app/oa.png", null, null);
	}

	static byte[] bytes(String url, byte[] body, String type) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", type);
			OutputStream o = c.getOutputStream();
			o.write(body);
			o.close();
		}
		// Replies of 400 and above are read from the error stream, so the caller gets the error
		// page's body instead of an exception.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) out.write(b, 0, n);
		return out.toByteArray();
	}

	/**
	 * The intent app 1's MainAppType2Click sends for an office entry whose params are
	 * "username:@username|access_token:@access_token|usertype:@usertype|userid:@userid|password:@password".
	 */
	static Intent fromApp1(String user, String token, String type, long identity, String code, String url) {
		// The extras mirror the params line above, plus code, webloadurl and skinid; userid holds
		// the numeric identity as a string.
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("username", user);
		b.putString("access_token", token);
		b.putString("usertype", type);
		b.putString("userid", String.valueOf(identity));
		b.putString("password", "123456");
		b.putString("code", code);
		b.putString("webloadurl", url);
		b.putInt("skinid", 0);
		i.putExtras(b);
		i.setComponent(new ComponentName("com.dranovan.zhxydywxoa", "com.dranovan.zhxydywxoa.ClientPage"));
		return i;
	}

	/** ClientPage started as app 1 starts it, once it has signed in and loaded the module page. */
	static ClientPage open(String user, String type, long identity, String code, String module) throws Exception {
		AppRun.backend();
		final ClientPage p = (ClientPage) start(fromApp1(user, token(user), type, identity, code, OA + module));
		AppRun.waitFor("the module page", 10, new Callable<Boolean>() {
			public Boolean call() {
				String u = shadowOf(p.wv_web).getLastLoadedUrl();
				// The wait also ends when the page finishes, so a refused hand-off returns a
				// finishing page instead of running out the limit.
				return p.isFinishing() || (u != null && u.contains("access_token="));
			}
		});
		return p;
	}

	/**
	 * Holds a controller for every activity that start launched, so resume can drive the lifecycle
	 * of the one it is handed.
	 */
	private static final java.util.Map<Activity, ActivityController<? extends Activity>> RUNNING = new java.util.HashMap<Activity, ActivityController<? extends Activity>>();

	/** Starts the activity of the intent as the platform does, keeping it for {@link #resume}. */
	@SuppressWarnings("unchecked")
	static Activity start(Intent i) {
		try {
			// setup runs the activity through create, start and resume, and the idle afterwards
			// lets the work it posted run.
			ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
			RUNNING.put(c.get(), c);
			AppRun.idle();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity a started, started in turn. */
	static Activity next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		if (i == null) throw new AssertionError(a.getClass().getSimpleName() + " started nothing");
		return start(i);
	}

	/** The user comes back to a (the screen above it closed). */
	static void resume(Activity a) {
		// Pause followed by resume replays a return to a; a must have come from start or next, or
		// there is no controller for it.
		RUNNING.get(a).pause().resume();
		AppRun.idle();
	}

	/** Picks the first entry of the picker that a started, confirms, and comes back to a. */
	static String pick(Activity a) {
		final Activity s = next(a);
		final android.widget.ListView l = (android.widget.ListView) s.findViewById(R.id.personTypeListView);
		AppRun.waitFor("the directory", 10, new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter() != null && l.getAdapter().getCount() > 0;
			}
		});
		// The first row is built from the adapter and its check area clicked, without using the
		// list's laid-out children.
		l.getAdapter().getView(0, null, l).findViewById(R.id.relativeLayout_check).performClick();
		AppRun.idle();
		// The label is read before confirming because the confirm closes the picker.
		String confirm = ((android.widget.TextView) s.findViewById(R.id.txtconfirm)).getText().toString();
		s.findViewById(R.id.txtconfirm).performClick();
		if (!s.isFinishing()) throw new AssertionError("picker still open: " + confirm);
		resume(a);
		return confirm;
	}

	/**
	 * The page calls a method of the shell's JavaScript interface "android", as the WebView does: only methods marked
	 * {@code @JavascriptInterface} are reachable, and they run on the WebView's bridge thread.
	 */
	static void js(final ClientPage p, String method, final Object... args) throws Exception {
		java.lang.reflect.Method m = null;
		for (java.lang.reflect.Method k : p.getClass().getMethods())
			if (k.getName().equals(method) && k.getParameterTypes().length == args.length) m = k;
		if (m == null || !m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) throw new AssertionError("android." + method + " is not exposed to pages");
		final java.lang.reflect.Method call = m;
		final Exception[] failed = new Exception[1];
		// Running the call on its own thread and joining it keeps the method off the main looper,
		// as the bridge thread does, while the test still waits.
		Thread bridge = new Thread("JavaBridge") {
			public void run() {
				try {
					call.invoke(p, args);
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		};
		bridge.start();
		bridge.join();
		// The caught exception is rethrown unchanged, so a method that throws surfaces wrapped in
		// InvocationTargetException.
		if (failed[0] != null) throw failed[0];
		AppRun.idle();
	}

	/** The page the shell shows now, as the server serves it. */
	static String page(ClientPage p) throws Exception {
		// The shadow WebView renders nothing, so the page is fetched again from the URL it last
		// loaded.
		return http(shadowOf(p.wv_web).getLastLoadedUrl(), null);
	}

	/** The shell follows a link of its page as the WebView does. */
	static boolean follow(ClientPage p, String url) {
		WebView w = p.wv_web;
		// The WebViewClient's override hook is called directly; its result tells whether the shell
		// handled the link itself.
		boolean r = shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
		AppRun.idle();
		return r;
	}
}
