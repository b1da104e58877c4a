package com.dranovan.zhxydywx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.dranovan.zhxydywx.service.BackRunService;
import com.dranovan.zhxydywx.service.IMChatService;
import com.dranovan.zhxydywx.service.PushService;

/** Jobs A07 (the background services a login starts) and A08 (a notification for an unread notice). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	@Before
	public void backend() {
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
				return shadowOf(nm).getNotification(2) != null;
			}
		});
		Notification n = shadowOf(nm).getNotification(2);
		String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
		assertTrue(text, text.contains("学校通知") && text.contains("本周五下午家长会"));
	}
}
