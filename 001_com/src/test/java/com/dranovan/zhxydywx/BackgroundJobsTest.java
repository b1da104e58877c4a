/*
 * Tests the work the app does out of sight after a login, talking to the stub backend started
 * before each test. One test collects the services that login starts and runs one of them by hand,
 * since Robolectric only records service starts, and then checks its notification. Another signs
 * the same chat account in from a second smack connection and follows the app to its logout
 * screen. The last test expires the token in the backend's store through reflection and checks
 * that a relogin broadcast gets the app a new token that the server accepts.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.base.Consts;
import com.dranovan.zhxydywx.smack.listener.ChatConnectionListener;
import com.dranovan.zhxydywx.base.ZhxyProperties;
import com.dranovan.zhxydywx.service.BackRunService;
import com.dranovan.zhxydywx.service.IMChatService;
import com.dranovan.zhxydywx.service.PushService;

/** The user told of a login elsewhere, the background services a login starts, a notification for an unread notice;
 * the renewal of an expired token. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	@Before
	public void backend() {
		// External storage is reported as mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.backend();
	}

	@Test
	public void loginStartsServicesThatNotifyOfUnreadNotice() {
		LoginJobsTest.logIn("parent1");
		final Application app = RuntimeEnvironment.getApplication();
		final List<String> started = new ArrayList<String>();
		AppRun.waitFor("the background services", 10, new Callable<Boolean>() {
			public Boolean call() {
				// Drains every service start recorded so far into the list. The wait ends when
				// exactly three have been seen in total.
				for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
					started.add(i.getComponent().getClassName());
				return started.size() == 3;
			}
		});
		assertTrue(started.contains(BackRunService.class.getName()) && started.contains(PushService.class.getName())
				&& started.contains(IMChatService.class.getName()));
		// the platform runs the started service: it pulls the unread notices and posts a notification
		Robolectric.buildService(BackRunService.class).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitFor("the notification", 20, new Callable<Boolean>() {
			public Boolean call() {
				// The notice notification is looked for under id 2.
				return shadowOf(nm).getNotification(2) != null;
			}
		});
		Notification n = shadowOf(nm).getNotification(2);
		// Title and text are joined with String.valueOf, so a missing title becomes "null" instead
		// of throwing, and both expected phrases can be searched in one string.
		String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
		assertTrue(text, text.contains("学校通知") && text.contains("本周五下午家长会"));
	}

	@Test
	public void loginElsewhereEndsThisSessionWithNotice() throws Exception {
		LoginJobsTest.logIn("parent1");
		Robolectric.buildService(IMChatService.class).create().startCommand(0, 1);
		final Application app = RuntimeEnvironment.getApplication();
		// logged into the chat server, with its listeners set up, for a while (it reconnects by itself when dropped)
		final Field listeners = Connection.class.getDeclaredField("connectionListeners");
		listeners.setAccessible(true);
		final long[] since = {0};
		AppRun.waitFor("the chat login", 50, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				XMPPConnection c = DcAndroidContext.xmppConnection;
				boolean in = false;
				if (c != null && c.isAuthenticated())
					for (Object l : (Collection<?>) listeners.get(c)) in |= l instanceof ChatConnectionListener;
				long now = System.currentTimeMillis();
				// since holds the time the session was first seen ready and resets to 0 whenever
				// it is not. For example, first seen ready at t = 10000, the wait ends on the
				// first check after t = 12000. A drop in between restarts the count.
				since[0] = !in ? 0 : since[0] == 0 ? now : since[0];
				return in && now - since[0] > 2000;
			}
		});
		// the same account signs in on another device
		ConnectionConfiguration config = new ConnectionConfiguration(Consts.XMPP_HOST, Consts.XMPP_PORT, Consts.XMPP_SERVICE_NAME);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection other = new XMPPConnection(config);
		other.connect();
		try {
			// Logs in as the same user, 2003, with the same resource, so the server sees a second
			// session for the same full address, and the app's session is the one ended.
			other.login("2003", "123456", Consts.XMPP_SERVICE_RESOURCE);
			final Intent[] got = new Intent[1];
			AppRun.waitFor("the logout notice", 20, new Callable<Boolean>() {
				public Boolean call() {
					got[0] = shadowOf(app).getNextStartedActivity();
					// Other started activities are skipped until the logout alert appears. Each
					// skipped intent is consumed from the queue.
					while (got[0] != null && !got[0].getComponent().getClassName().equals(AlertLoginOutActivity.class.getName()))
						got[0] = shadowOf(app).getNextStartedActivity();
					return got[0] != null;
				}
			});
			Activity alert = AppRun.start(got[0]);
			assertTrue(AppRun.screenText(alert), AppRun.screenText(alert).contains("另一台设备"));
			alert.findViewById(R.id.fail_finish).performClick();
			// The alert's button leads to the login screen.
			assertTrue(AppRun.next(alert) instanceof ClientLoginActivity);
		} finally {
			// The second connection is closed even if the test fails, so it does not stay signed
			// in to the chat server.
			other.disconnect();
		}
	}

	/** HTTP status of a token-checked call of the platform server with the token. */
	static int tokenStatus(String token) throws Exception {
		// The request goes to the local machine, and the Host header below names the platform
		// server, so the backend answers as that server.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/zhxy-mobile/client/clientData/getShortIdentityList?access_token="
				+ token).openConnection();
		c.setRequestProperty("Host", "www.zhxy-platform.example");
		try {
			// The status alone tells the result: 200 when the server accepts the token, 401 once
			// it has expired.
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void expiredTokenIsRenewedWhenTheOfficeAppAsks() throws Exception {
		LoginJobsTest.logIn("parent1");
		final DcAndroidContext app = (DcAndroidContext) RuntimeEnvironment.getApplication();
		final String old = (String) app.getParam("access_token");
		assertEquals(200, tokenStatus(old));
		// the token expires on the server
		Object st = LoginJobsTest.store();
		// The tokens map is a private field of the backend's store, keyed by token. Setting
		// element 1 of a token's entry to 0 is what makes the server answer 401 for it.
		Field f = st.getClass().getDeclaredField("tokens");
		f.setAccessible(true);
		((Map<String, long[]>) f.get(st)).get(old)[1] = 0;
		assertEquals(401, tokenStatus(old));
		// app 2 meets the expired token and asks app 1 to log in again
		app.sendBroadcast(new Intent("com.dranovan.zhxydywx.service.ReLoginBroadCast").putExtra("type", "relogin"));
		// the remembered token is read when the app has written it (the file is rewritten while the login goes on)
		AppRun.waitFor("a new token", 20, new Callable<Boolean>() {
			public Boolean call() {
				// A new token counts only when the remembered file holds one that differs from the
				// old token and also equals the token held in memory.
				String remembered = ZhxyProperties.readRemember(app, ZhxyProperties.REM_ACCESSTOKEN);
				return remembered != null && !old.equals(remembered) && remembered.equals(app.getParam("access_token"));
			}
		});
		// The renewed in-memory token must be accepted by the same check that had just rejected
		// the old one.
		assertEquals(200, tokenStatus((String) app.getParam("access_token")));
	}
}
