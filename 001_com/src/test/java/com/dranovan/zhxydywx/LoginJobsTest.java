/*
 * Drives the app from the launcher through the guide pages, the login screen, the identity choice
 * and the find-password flow, and checks what each screen shows and what the backend's Store holds
 * afterwards. loginScreen swipes the guide with swipe and taps the start button. submit fills in
 * and sends the login form, and logIn chains the two with the fixed password, which other job
 * classes reuse. Every step that waits on the network or the main looper goes through
 * AppRun.waitFor or AppRun.waitNext. store, lastSmsCode and setPassword reach the backend's Store
 * by reflection, and setPassword restores a changed password in a finally block so later tests
 * still log in with the usual one.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.android.base.view.CodeImageBitmap;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.dranovan.zhxydywx.adapter.WelcomeGuideGallery;

/** Guide pages, auto login, login, identity choice, find password; the login screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	@Before
	public void backend() {
		// The app checks external storage, so each test starts with it mounted before the backend
		// is brought up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.backend();
	}

	/** A swipe to the left on the guide; its scroll animation runs as frames pass (the clock moves 16 ms a task). */
	static void swipe(WelcomeGuideGallery g, boolean toLeft) {
		// Both events use the current uptime, so the fling's timing matches the shadow clock the
		// animation frames are read against.
		long t = SystemClock.uptimeMillis();
		// A left swipe runs from x 300 to x 20 with velocity -2000, and a right swipe runs the
		// other way with +2000; y stays at 200.
		g.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, toLeft ? 300 : 20, 200, 0),
				MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toLeft ? 20 : 300, 200, 0), toLeft ? -2000 : 2000, 0);
		// A next-task time of zero means nothing is scheduled, so the loop stops when the scroll
		// has settled; the 500-frame cap (8 seconds of shadow clock) stops it if the animation
		// keeps rescheduling itself.
		for (int n = 0; n < 500 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() != 0; n++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/** From the launcher through the guide pages to the login screen. */
	static Activity loginScreen() {
		// AppRun.launch returns the welcome screen, which hosts the guide gallery and the start
		// button.
		Activity welcome = AppRun.launch();
		// a user looks at the first page for a moment (the welcome's own start takes a second)
		final long until = System.currentTimeMillis() + 1200;
		// The condition only turns true once the wall clock passes until, so this step takes at
		// least 1200 ms of real time before the first swipe.
		AppRun.waitFor("a look at the first page", 5, new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
		WelcomeGuideGallery g = (WelcomeGuideGallery) welcome.findViewById(R.id.image_wall_gallery);
		View start = welcome.findViewById(R.id.rdobtnStart);
		swipe(g, true);
		// After one swipe the second page (position 1) is selected and the start button is still
		// hidden.
		assertEquals(1, g.getSelectedItemPosition());
		assertTrue(!start.isShown());
		swipe(g, true);
		assertEquals(2, g.getSelectedItemPosition());
		// The start button is shown only on the third page (position 2), so two swipes are needed
		// before it can be clicked.
		assertTrue(start.isShown());
		start.performClick();
		return AppRun.next(welcome);
	}

	/**
	 * Sets the username and password fields and clicks the login button; it returns the same login
	 * activity so that callers can wait on the screen it opens next.
	 */
	static Activity submit(Activity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(pwd);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	static Activity logIn(String user) {
		// Every account here uses the same password, so only the user varies; the wait allows 20
		// for the login's network round trip.
		return AppRun.waitNext(submit(loginScreen(), user, "123456"), 20);
	}

	@Test
	public void guideThenLoginOpensMainScreen() {
		Activity login = loginScreen();
		assertTrue(login instanceof ClientLoginActivity);
		Activity main = AppRun.waitNext(submit(login, "parent1", "123456"), 20);
		assertTrue(main instanceof ClientMainActivity);
		// The main screen shows the logged-in identity's display name, which the backend supplies
		// for this account.
		assertTrue(AppRun.screenText(main).contains("李小明家长"));
	}

	@Test
	public void restartLogsInWithRememberedAccount() {
		// The first login stores the account in zhxy.properties, which the restart below relies
		// on.
		final Activity login = submit(loginScreen(), "parent1", "123456");
		AppRun.waitFor("the login", 20, new Callable<Boolean>() {
			public Boolean call() {
				// The login is done once the login screen has started its next activity.
				return shadowOf(login).getNextStartedActivity() != null;
			}
		});
		// a new process: the in-memory login is gone, zhxy.properties stays
		((DcAndroidContext) RuntimeEnvironment.getApplication()).removeParam("identityId");
		ShadowAlertDialog.reset(); // the first start's update offer is not this start's
		Activity welcome = AppRun.launch();
		// With a remembered account the welcome screen has no guide gallery, so the guide is
		// skipped.
		assertEquals(null, welcome.findViewById(R.id.image_wall_gallery));
		// the start screen finds the server's newer version first; the user puts the update off
		AppRun.waitFor("the update offer", 20, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		// The negative button puts the update off; only after that does the welcome screen go on
		// to the automatic login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity main = AppRun.waitNext(welcome, 20);
		assertTrue(main instanceof ClientMainActivity);
		// identityId comes back from the automatic login; it was removed above, so the assertion
		// proves the remembered account logged in again.
		assertEquals("2003", String.valueOf(((DcAndroidContext) RuntimeEnvironment.getApplication()).getParam("identityId")));
	}

	@Test
	public void accountWithTwoIdentitiesChoosesOne() {
		// This account has two identities, so the login opens the identity choice instead of the
		// main screen.
		Activity sel = logIn("teacher1");
		assertTrue(sel instanceof ClientSelUserActivity);
		String shown = AppRun.screenText(sel);
		assertTrue(shown, shown.contains("教师") && shown.contains("学校管理员"));
		GridView grid = (GridView) sel.findViewById(R.id.GridView1);
		// The grid position of the school-admin identity is picked whatever order the screen lists
		// them in: if the teacher text comes first (say at offset 10, with the admin at 30), the
		// result is 1; otherwise it is 0.
		int second = shown.indexOf("教师") < shown.indexOf("学校管理员") ? 1 : 0;
		grid.performItemClick(grid.getChildAt(second), second, grid.getItemIdAtPosition(second));
		Activity main = AppRun.waitNext(sel, 20);
		assertTrue(main instanceof ClientMainActivity);
		// userType 2 is what choosing the school-admin identity stores in the app context.
		assertEquals("2", String.valueOf(((DcAndroidContext) RuntimeEnvironment.getApplication()).getParam("userType")));
	}

	@Test
	public void loginScreenRefusesEmptyPasswordAndWrongPassword() {
		Activity login = submit(loginScreen(), "parent1", "");
		// An empty password is refused on the screen itself, so the toast is there at once without
		// a wait.
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		submit(login, "parent1", "654321");
		AppRun.waitFor("the login's answer", 20, new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误，请重新输入！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// A wrong password leaves the login screen where it is: no activity has been started.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() throws Exception {
		Activity login = loginScreen();
		login.findViewById(R.id.textwjmm).performClick();
		final ClientFindPwdActivity find = (ClientFindPwdActivity) AppRun.next(login);
		((EditText) find.findViewById(R.id.edit_username)).setText("parent2");
		((EditText) find.findViewById(R.id.edit_code)).setText(CodeImageBitmap.getInstance().getCode());
		find.findViewById(R.id.btnNext1).performClick();
		// Step one is done when the second tab's layout becomes visible.
		AppRun.waitFor("the SMS step", 20, shown(find, R.id.llyt_tab2));
		find.findViewById(R.id.btn_getsmscode).performClick();
		AppRun.waitFor("the SMS", 20, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return AppRun.screenText(find).contains("验证码已发送到手机13800000003");
			}
		});
		((EditText) find.findViewById(R.id.edit_smscode)).setText(lastSmsCode("13800000003"));
		find.findViewById(R.id.btnNext2).performClick();
		AppRun.waitFor("the new password step", 20, shown(find, R.id.llyt_tab3));
		((EditText) find.findViewById(R.id.edit_password1)).setText("abc123");
		((EditText) find.findViewById(R.id.edit_password2)).setText("abc12");
		find.findViewById(R.id.btnNext3).performClick();
		// Different passwords in the two fields are refused with the mismatch toast before
		// anything is sent.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.edit_password1)).setText("abc12");
		find.findViewById(R.id.btnNext3).performClick();
		// Equal but five-character passwords are refused with a different toast from the mismatch
		// one.
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.edit_password1)).setText("abc123");
		((EditText) find.findViewById(R.id.edit_password2)).setText("abc123");
		find.findViewById(R.id.btnNext3).performClick();
		try {
			final String success = find.getString(R.string.findpwd_success);
			AppRun.waitFor("the success dialog", 20, new Callable<Boolean>() {
				public Boolean call() {
					AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
					// The message is compared with the app's own success string resource, so the
					// dialog that matches is the one from this step.
					return d != null && d.isShowing() && success.equals(String.valueOf(shadowOf(d).getMessage()));
				}
			});
			// The positive button closes the dialog and finishes the find-password screen, which
			// leaves the login screen on top again.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.idle();
		assertTrue(find.isFinishing());
			// the new password now logs in
			Activity main = AppRun.waitNext(submit(login, "parent2", "abc123"), 20);
			assertTrue(main.getClass().getName(), main instanceof ClientMainActivity);
		} finally {
			// The password goes back to its old value even when the test fails, so other tests can
			// still log in with this account.
			setPassword("parent2", "123456");
		}
	}

	/**
	 * A wait condition that is true once the view with this id on the activity is visible.
	 */
	static Callable<Boolean> shown(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	/** The backend's state (it lives in the system class loader, outside the sandbox). */
	static Object store() throws Exception {
		// Loading the class through the system class loader gives the one Store that both the test
		// and the backend see, not a copy in the test's own loader.
		return ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Store").getMethod("get").invoke(null);
	}

	@SuppressWarnings("unchecked")
	static String lastSmsCode(String mobile) throws Exception {
		Object st = store();
		// sms is a public list field of the Store, with one map per message sent holding mobile
		// and code keys.
		List<Map<String, Object>> sms = (List<Map<String, Object>>) st.getClass().getField("sms").get(st);
		String code = null;
		// The backend writes to the list while it runs, so the loop holds the Store's lock; the
		// last matching entry wins, which gives the newest code, and null is returned when none
		// matches.
		synchronized (st) {
			for (Map<String, Object> m : sms) if (mobile.equals(m.get("mobile"))) code = String.valueOf(m.get("code"));
		}
		return code;
	}

	static void setPassword(String user, String pwd) throws Exception {
		Object st = store();
		// account returns the backend's record for the user, and its public password field is set
		// directly, so no login or request is involved.
		Object acc = st.getClass().getMethod("account", String.class).invoke(st, user);
		acc.getClass().getField("password").set(acc, pwd);
	}
}
