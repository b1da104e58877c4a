/*
 * Checks that a notice reaching the message centre after login shows in the messages list only
 * once the user pulls the list down. The test reports one notice over HTTP, logs parent2 in
 * through the launcher, guide and login screens, and waits until that notice is on screen. It then
 * reports a second notice and checks that it is absent. Next it finds the MessageListView in the
 * window's view tree, sends it a synthetic press, drag and release, and waits for the second text.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dranovan.zhxy.system.util.SignatureUtil;
import com.dranovan.zhxydywx.adapter.MessageListView;
import com.dranovan.zhxydywx.service.BackRunService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The messages tab's pull-to-refresh: a notice the message centre got since is shown after the user's pull. */
@RunWith(RobolectricTestRunner.class)
public class RefreshJobsTest {

	@Before
	public void sdCard() {
		// Runs before each test, so code that reads the external storage state sees a mounted
		// card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Launcher -> guide -> login screen -> main screen as parent2, with the background service that login starts. */
	static Activity login() {
		AppRun.backend();
		Activity welcome = AppRun.launch();
		welcome.findViewById(R.id.rdobtnStart).performClick();
		Activity login = AppRun.next(welcome);
		((EditText) login.findViewById(R.id.username)).setText("parent2");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		Activity main = AppRun.waitNext(login, 20);
		// Robolectric only records startService calls, so the service is built by hand here and
		// given one start command (flags 0, start id 1).
		Robolectric.buildService(BackRunService.class).create().startCommand(0, 1);
		return main;
	}

	/** A sender reports a text notice to the message centre, signed as its client. */
	static void report(long receiver, String businessType, String content) throws Exception {
		String ts = String.valueOf(System.currentTimeMillis());
		String sign = "{\"client_id\":\"YOUR_CLIENT_ID\",\"timestamp\":\"" + ts + "\",\"signature\":\""
				+ SignatureUtil.generateSignature("YOUR_CLIENT_ID", "YOUR_CLIENT_KEY", ts) + "\"}";
		String msg = "{\"clientId\":\"YOUR_CLIENT_ID\",\"clientType\":\"1\",\"businessType\":\"" + businessType + "\",\"senderName\":\""
				+ businessType + "\",\"sender\":1,\"receiver\":" + receiver + ",\"content\":\"" + content + "\"}";
		// Both JSON values are URL-encoded twice, so a quote becomes %22 and then %2522. The form
		// body is decoded once on receipt, which leaves each value still encoded once.
		String body = "securitySign=" + enc(enc(sign)) + "&message=" + enc(enc(msg));
		HttpURLConnection c = (HttpURLConnection) new URL("http://msgserver.example/zhxy-msgcenter/report/text").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		// The "\\A" delimiter makes next() return the whole reply as one token. The assertion
		// carries that reply as its message, so a refused report shows the server's answer.
		String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(reply, reply.contains("\"code\":\"0\""));
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A user's pull: press at the list's top, drag down well past its header, let go. */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The moves run y = 60, 110, …, 610, twelve events 50 px apart, each stamped t+y. Starting
		// from the press at y 10, the drag covers 600 px before ACTION_UP lifts at t+700.
		for (int y = 60; y <= 610; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
	}

	/** The messages tab's list. */
	static MessageListView find(View v) {
		// Searches depth-first in child order and returns the first match, or null when the tree
		// holds none; a null here would make the later isShown call throw.
		if (v instanceof MessageListView) return (MessageListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MessageListView l = find(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	@Test
	public void pullShowsANewNotice() throws Exception {
		AppRun.backend();
		// Reported before login, so the notices fetched at start include it and the wait below has
		// something to find.
		report(2004, "班级通知", "周三下午大扫除。");
		final Activity main = login();
		AppRun.waitFor("the notices pulled at start", 20, new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(main).contains("周三下午大扫除。");
			}
		});
		report(2004, "班级通知", "明天春游，请带好午餐。");
		// Checked at once, with no wait, so the second notice can only appear through the pull
		// that follows.
		assertFalse(AppRun.screenText(main).contains("明天春游"));
		View list = find(main.getWindow().getDecorView());
		assertTrue(list.isShown());
		pull(list);
		AppRun.waitFor("the new notice", 20, new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(main).contains("明天春游，请带好午餐。");
			}
		});
	}
}
