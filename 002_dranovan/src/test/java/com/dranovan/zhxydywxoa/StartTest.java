package com.dranovan.zhxydywxoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dranovan.zhxydywx.AppRun;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * App 2's start, as the README's start command runs it: from its launcher (ClientWelcome, which hands over to app 1's
 * login), and as app 1 starts it (ClientPage with the extras of app 1's MainAppType2Click, then its token renewal).
 * Prints what each screen shows and writes screenshots to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startsFromLauncherAndFromApp1() throws Exception {
		AppRun.backend();
		Activity welcome = AppRun.launch();
		assertTrue(welcome instanceof ClientWelcome);
		AppRun.show(welcome, "start-welcome");
		// 以后再说 on the update offer: app 2 has no login of its own, so app 1's login opens
		AppRun.waitFor("the update offer", 10, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		// getNextStartedActivity takes the oldest start not yet read, so no other start may come
		// before the login's.
		assertEquals("com.dranovan.zhxydywx.ClientLoginActivity", shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		ClientPage page = Oa.open("teacher1", "1", 2001, "我的报修", "oaEquipmentRepair/allSelect");
		// The title is URL-encoded because it goes into a link path.
		Oa.follow(page, "js://showtoptitle/" + java.net.URLEncoder.encode("我的报修", "UTF-8"));
		AppRun.waitFor("the title", 5, () -> "我的报修".equals(page.txt_title.getText().toString()));
		AppRun.show(page, "start-clientpage");
		DcAndroidContext c = (DcAndroidContext) page.getApplication();
		assertEquals("2001", c.getParam("id"));
		// the login taken starts the token renewal, which renews the token from the office server over https before it expires
		ServiceController<BackRunService> running = serve(page.getApplication(), null);
		String handed = (String) c.getParam("access_token");
		// Moves the main looper's clock 60 s ahead so that messages posted for that span run; the
		// renewal has to be among them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Comparing with Long.valueOf means that an Integer 7200 stored under expires_in would
		// never match.
		AppRun.waitFor("the renewal", 10, () -> Long.valueOf(7200).equals(c.getParam("expires_in")));
		String renewed = (String) c.getParam("access_token");
		assertTrue(renewed, !renewed.equals(handed) && Long.valueOf(7200).equals(c.getParam("expires_in")));
		// The office server must accept the new token, and the identity it returns must carry the
		// type "1" given to Oa.open.
		String me = Oa.http("https://www.school-oa.example/zhxy-oa-mobile/client/clientData/selectIdentity/2001", "access_token=" + renewed);
		assertTrue(me, me.contains("\"type\":\"1\""));

		// another account's login in app 1, then app 2 opened again: the renewal goes on with that login
		Oa.open("teacher3", "1", 2011, "我的邮箱", "oaEmailOwner/inbox");
		assertEquals("2011", c.getParam("id"));
		handed = (String) c.getParam("access_token");
		// Hands the earlier controller back, so the running service is reused unless the app
		// stopped it in the meantime.
		serve(page.getApplication(), running);
		// 7200 s is the expires_in that the first renewal set, so a renewal due anywhere within
		// that lifetime runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7200));
		AppRun.waitFor("the renewal", 10, () -> Long.valueOf(7200).equals(c.getParam("expires_in")));
		renewed = (String) c.getParam("access_token");
		// The id still being 2011 shows that the renewal kept the second account rather than the
		// first.
		assertEquals("2011", c.getParam("id"));
		assertTrue(renewed, !renewed.equals(handed));
		me = Oa.http("https://www.school-oa.example/zhxy-oa-mobile/client/clientData/selectIdentity/2011", "access_token=" + renewed);
		assertTrue(me, me.contains("\"type\":\"1\""));
	}

	/**
	 * Runs the service that the app started as a device does: a stopped (or not yet running) service is destroyed and
	 * created anew by the start; a running one only gets the start.
	 */
	private static ServiceController<BackRunService> serve(Application app, ServiceController<BackRunService> running) {
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackRunService.class.getName(), service.getComponent().getClassName());
		// A stop request since the last start, or no service yet, calls for a fresh instance; the
		// old one is destroyed first, so its onDestroy runs as it would on a device.
		if (shadowOf(app).getNextStoppedService() != null || running == null) {
			if (running != null) running.destroy();
			running = Robolectric.buildService(BackRunService.class, service).create();
		}
		// Every start uses startId 1 and no flags.
		return running.startCommand(0, 1);
	}
}
