/*
 * Drives the settings screens opened from the "me" tab's settings row, after a real pass through
 * the launcher, guide and login screens. Each test clicks and types on those screens, then checks
 * toasts, screen state, app params and the stub server's records. The server's Store is reached by
 * reflection through the system class loader, since it sits outside Robolectric's sandbox. Writes
 * go through set, and set and smsCode hold the Store instance's lock. Tests that change server
 * records put the seeded values back in finally blocks, so later logins with "123456" and later
 * checks still match.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranovan.android.base.DcAndroidContext;
import com.dranovan.zhxydywx.bll.DndstBll;
import com.dranovan.zhxydywx.bll.Message_ReadBll;
import com.dranovan.zhxydywx.myActivity.AboutActivity;
import com.dranovan.zhxydywx.myActivity.SetMainActivity;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings jobs: from the launcher, the login screen and the "me" tab's settings row, against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	// ------------------------------------------------------------ the user's way in

	/** Launcher -> guide's start button -> login screen -> (first identity) -> main screen. */
	static Activity login(String user, String password) {
		AppRun.backend();
		Activity welcome = AppRun.launch();
		welcome.findViewById(R.id.rdobtnStart).performClick();
		Activity login = AppRun.next(welcome);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		Activity next = AppRun.waitNext(login, 20);
		// Some accounts land on ClientSelUserActivity after login. Clicking grid position 0 picks
		// the first identity, and then the screen it opens is awaited.
		if (next instanceof ClientSelUserActivity) {
			AdapterView<?> grid = (AdapterView<?>) next.findViewById(R.id.GridView1);
			grid.performItemClick(null, 0, 0);
			next = AppRun.waitNext(next, 20);
		}
		assertTrue(next instanceof ClientMainActivity);
		return next;
	}

	/** The "me" tab of the main screen. */
	static Activity meTab(Activity main) {
		main.findViewById(R.id.main_tab_my).performClick();
		// Idling lets the tab switch finish, so callers can look up the tab's views such as the
		// settings row.
		AppRun.idle();
		return main;
	}

	/** Main screen -> me tab -> settings. */
	static Activity settings(String user) {
		Activity main = meTab(login(user, "123456"));
		return click(main, R.id.llyt_set);
	}

	/** Clicks the view and starts the screen it opens. */
	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		Activity next = AppRun.next(a);
		// A null here means the click started nothing; the assertion fails with a message instead
		// of a NullPointerException later.
		assertNotNull("nothing opened", next);
		return next;
	}

	static void waitToast(final String text) {
		// ShadowToast.showedToast matches any toast shown so far in the test, not only the latest.
		// So an earlier toast with the same text also ends the wait.
		AppRun.waitFor("toast " + text, 30, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static Object param(String name) {
		// The application object must be a DcAndroidContext; getParam reads values the app keeps
		// after login, such as identityId, userType and skinid.
		return ((DcAndroidContext) RuntimeEnvironment.getApplication()).getParam(name);
	}

	// ------------------------------------------------------------ what the stub server holds (outside the sandbox)

	static Object store() {
		try {
			// Loading through the system class loader reaches the Store the running stub server
			// uses, not a sandbox copy of the class. get is a static method, hence the null
			// receiver.
			return ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Store").getMethod("get").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Object account(String name) {
		try {
			Object st = store();
			// Every reflection failure is rethrown as IllegalStateException, so the tests need not
			// declare checked exceptions.
			return st.getClass().getMethod("account", String.class).invoke(st, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Object identity(long id) {
		try {
			Object st = store();
			return st.getClass().getMethod("identity", long.class).invoke(st, id);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Object get(Object o, String field) {
		try {
			// getField only finds public fields, including inherited ones.
			return o.getClass().getField(field).get(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void set(Object o, String field, Object value) {
		try {
			// Writes hold the Store instance's monitor, the same one smsCode takes while it walks
			// the sms list.
			synchronized (store()) {
				o.getClass().getField(field).set(o, value);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The code of the last SMS the server sent to the number. */
	@SuppressWarnings("unchecked")
	static String smsCode(String mobile) {
		String code = null;
		synchronized (store()) {
			// Walks every sms record and overwrites code on each match, so the last one sent to
			// the number wins. It returns null when none was sent.
			for (Map<String, Object> m : (List<Map<String, Object>>) get(store(), "sms"))
				if (mobile.equals(m.get("mobile"))) code = (String) m.get("code");
		}
		return code;
	}

	// ------------------------------------------------------------ cache, log out, switch account

	@Test
	public void clearCacheEmptiesTheCacheDirectories() throws Exception {
		Activity set = settings("parent1");
		File junk = new File(set.getCacheDir(), "junk.tmp");
		// createNewFile returns false for an existing file, so this also checks that the file
		// starts absent.
		assertTrue(junk.createNewFile());
		set.findViewById(R.id.qlhc_layout).performClick();
		waitToast("缓存清理成功！");
		assertFalse(junk.exists());
	}

	@Test
	public void logOutClosesEveryScreenAndQuits() {
		Activity set = settings("parent1");
		set.findViewById(R.id.tv_exit_app).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// A System.exit call would end the test JVM. The temporary SecurityManager records the
		// status and throws instead, and its empty checkPermission lets every other check pass,
		// including restoring the old manager.
		SecurityManager old = System.getSecurityManager();
		final int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit");
			}

			public void checkPermission(java.security.Permission p) {
			}
		});
		try {
			// The exit attempt surfaces here as the caught SecurityException. If exit is never
			// called, status stays -1 and the assertion below fails.
			menu.findViewById(R.id.rbtn_menu_tc).performClick();
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(0, status[0]);
		assertTrue(set.isFinishing());
	}

	@Test
	public void switchAccountReturnsToLoginWithoutThePassword() {
		Activity set = settings("parent1");
		set.findViewById(R.id.tv_exit_app).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_menu_qh).performClick();
		Activity login = AppRun.next(set);
		assertTrue(login instanceof ClientLoginActivity);
		assertTrue(set.isFinishing());
		assertEquals("parent1", text(login, R.id.username));
		// The account name is kept in the field while the password field comes back empty.
		assertEquals("", text(login, R.id.password));
	}

	// ------------------------------------------------------------ account management

	@Test
	public void switchIdentityLogsInAsTheOtherRole() {
		Activity set = settings("teacher1");
		// teacher1 starts as identity 2001. Clicking row 1 of the three should switch it to
		// identity 2002 with userType 2.
		assertEquals("2001", param("identityId").toString());
		Activity acc = click(set, R.id.zhgl_layout);
		ListView list = (ListView) acc.findViewById(R.id.lv_accountlist1);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		waitToast("切换身份登录成功!");
		assertEquals("2002", param("identityId").toString());
		assertEquals("2", param("userType").toString());
		acc.findViewById(R.id.btnback).performClick();
		assertTrue(AppRun.next(acc) instanceof ClientMainActivity);
	}

	@Test
	public void mergeAnotherAccountsIdentity() {
		// The records are saved before any change: the merge moves identity 2005 from admin1 to
		// teacher3. The finally block takes it off teacher3's list, puts it back at index 0 of
		// admin1's list and resets its owner, all under the Store lock.
		Object teacher3 = account("teacher3"), admin1 = account("admin1");
		Object moved = identity(2005);
		try {
			Activity acc = click(settings("teacher3"), R.id.zhgl_layout);
			ListView list = (ListView) acc.findViewById(R.id.lv_accountlist1);
			// The last row of the account list, clicked with id -1, opens the merge form in
			// llyt_tab2.
			list.performItemClick(null, list.getAdapter().getCount() - 1, -1);
			assertEquals(View.VISIBLE, acc.findViewById(R.id.llyt_tab2).getVisibility());
			type(acc, R.id.edit_username, "admin1");
			type(acc, R.id.edit_password, "123456");
			acc.findViewById(R.id.btnnext2).performClick();
			AppRun.waitFor("the other account's identities", 20, visible(acc, R.id.llyt_tab3));
			ListView list2 = (ListView) acc.findViewById(R.id.lv_accountlist2);
			assertEquals(4, list2.getAdapter().getCount());
			list2.performItemClick(null, 0, 0);
			// getView builds a fresh row for position 3 rather than using one of the list's own
			// children; clicking that row's btn_save starts the merge.
			View last = list2.getAdapter().getView(3, null, list2);
			last.findViewById(R.id.btn_save).performClick();
			waitToast("合并身份成功!");
			assertTrue(acc.isFinishing());
			assertTrue(param("userclientidentity").toString().contains("2005"));
			assertEquals(teacher3, get(moved, "account"));
		} finally {
			synchronized (store()) {
				((List<Object>) get(teacher3, "identities")).remove(moved);
				((List<Object>) get(admin1, "identities")).add(0, moved);
				set(moved, "account", admin1);
			}
		}
	}

	@Test
	public void mergeRefusesOwnAccountAndWrongPassword() {
		Activity acc = click(settings("teacher3"), R.id.zhgl_layout);
		ListView list = (ListView) acc.findViewById(R.id.lv_accountlist1);
		list.performItemClick(null, list.getAdapter().getCount() - 1, -1);
		type(acc, R.id.edit_username, "teacher3");
		type(acc, R.id.edit_password, "123456");
		acc.findViewById(R.id.btnnext2).performClick();
		// The same-account refusal is read from the latest toast at once, with no server round
		// trip. The wrong-password refusal arrives later, hence waitToast.
		assertEquals("不能合并同一账号，请使用其他账号!", ShadowToast.getTextOfLatestToast());
		type(acc, R.id.edit_username, "admin1");
		type(acc, R.id.edit_password, "wrong1");
		acc.findViewById(R.id.btnnext2).performClick();
		waitToast("账号密码验证失败，请重试!");
		assertEquals(View.VISIBLE, acc.findViewById(R.id.llyt_tab2).getVisibility());
	}

	static Callable<Boolean> visible(final Activity a, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// findViewById must find the id, or the poll throws a NullPointerException.
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		};
	}

	// ------------------------------------------------------------ safety and privacy

	@Test
	public void changePassword() {
		Object acc = account("parent1");
		try {
			Activity safe = click(settings("parent1"), R.id.aqyys_layout);
			assertEquals("parent1", text(safe, R.id.tv_account));
			Activity pw = click(safe, R.id.btnModifyPassword);
			type(pw, R.id.txtOldPassword, "123456");
			type(pw, R.id.txtNewPassword, "abc_123");
			type(pw, R.id.txtConfirmPassword, "abc_123");
			pw.findViewById(R.id.btnOP).performClick();
			waitToast("密码修改成功！");
			assertTrue(pw.isFinishing());
			// The new password is recorded on the server. The finally block puts back "123456"
			// because every login in this class uses it.
			assertEquals("abc_123", get(acc, "password"));
		} finally {
			set(acc, "password", "123456");
		}
	}

	@Test
	public void changePasswordChecksTheNewOneAndTheOldOne() {
		Activity pw = click(click(settings("parent1"), R.id.aqyys_layout), R.id.btnModifyPassword);
		type(pw, R.id.txtOldPassword, "123456");
		type(pw, R.id.txtNewPassword, "abc");
		type(pw, R.id.txtConfirmPassword, "abc");
		pw.findViewById(R.id.btnOP).performClick();
		// "abc" has three characters and fails the 6 to 15 length rule before the two new entries
		// are compared.
		assertEquals("提示:新密码长度必须为6~15位，包含字母和数字的组合,请检查输入！", ShadowToast.getTextOfLatestToast());
		type(pw, R.id.txtNewPassword, "abc_123");
		type(pw, R.id.txtConfirmPassword, "abc_124");
		pw.findViewById(R.id.btnOP).performClick();
		assertEquals("提示:两次输入密码不一致，请检查！", ShadowToast.getTextOfLatestToast());
		// New and confirm now match again, so only the old password is wrong. That refusal comes
		// from the server, and the stored password stays "123456".
		type(pw, R.id.txtOldPassword, "654321");
		type(pw, R.id.txtConfirmPassword, "abc_123");
		pw.findViewById(R.id.btnOP).performClick();
		waitToast("提示:修改失败，请确认您的原密码正确，请检查后重试！");
		assertFalse(pw.isFinishing());
		assertEquals("123456", get(account("parent1"), "password"));
	}

	@Test
	public void changeMobileWithSmsCode() {
		Object acc = account("parent1");
		try {
			Activity set = settings("parent1");
			Activity ph = click(click(set, R.id.aqyys_layout), R.id.btnPhone);
			assertEquals("13800000002", text(ph, R.id.tv_phone));
			type(ph, R.id.edit_phone, "13900000099");
			ph.findViewById(R.id.btn_getsmscode).performClick();
			waitToast("已成功发送验证码，请注意查收!");
			// The code is read from the server's sms records for the new number, as the user would
			// read it from the SMS.
			type(ph, R.id.edit_smscode, smsCode("13900000099"));
			ph.findViewById(R.id.btn_save).performClick();
			waitToast("修改成功!");
			assertTrue(ph.isFinishing());
			assertEquals("13900000099", get(acc, "mobile"));
			// Reopening the safety screen from settings shows the new number, so the change
			// reaches screens opened later.
			assertEquals("13900000099", text(click(set, R.id.aqyys_layout), R.id.tv_phone));
		} finally {
			set(acc, "mobile", "13800000002");
		}
	}

	@Test
	public void changeMobileNeedsTheCodeSentToThatNumber() {
		Activity ph = click(click(settings("parent1"), R.id.aqyys_layout), R.id.btnPhone);
		type(ph, R.id.edit_phone, "13800000002");
		ph.findViewById(R.id.btn_getsmscode).performClick();
		assertEquals("手机号码与当前设置的一致，请输入其他手机号!", ShadowToast.getTextOfLatestToast());
		// The seven-digit "1390000" fails the number check before any code is requested.
		type(ph, R.id.edit_phone, "1390000");
		ph.findViewById(R.id.btn_getsmscode).performClick();
		assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
		type(ph, R.id.edit_phone, "13900000088");
		ph.findViewById(R.id.btn_getsmscode).performClick();
		waitToast("已成功发送验证码，请注意查收!");
		// A code was sent to …088, and the number then changed to …077, so saving asks for a code
		// again. The code is tied to the number it was sent to.
		type(ph, R.id.edit_phone, "13900000077");
		ph.findViewById(R.id.btn_save).performClick();
		assertEquals("请获取验证码!", ShadowToast.getTextOfLatestToast());
		type(ph, R.id.edit_phone, "13900000088");
		String code = smsCode("13900000088");
		// Picks a code that must differ from the one sent: if the sent code is 111111 it types
		// 222222, otherwise 111111.
		type(ph, R.id.edit_smscode, code.equals("111111") ? "222222" : "111111");
		ph.findViewById(R.id.btn_save).performClick();
		waitToast("修改失败，请确认正确的验证码并重试!");
		assertEquals("13800000002", get(account("parent1"), "mobile"));
	}

	@Test
	public void whoMayAddMeAsFriend() {
		Object me = identity(2003);
		try {
			Activity add = click(click(settings("parent1"), R.id.aqyys_layout), R.id.btnSetAddFriend);
			// The wait lasts until the server's current choice (seeded friendsValid 1) marks
			// option 1. Choosing option 2 must then store 2, and the finally block restores 1.
			AppRun.waitFor("the current choice", 20, visible(add, R.id.imgsetsel1));
			add.findViewById(R.id.btnsetsel2).performClick();
			AppRun.waitFor("the new choice", 20, visible(add, R.id.imgsetsel2));
			assertEquals(View.GONE, add.findViewById(R.id.imgsetsel1).getVisibility());
			assertEquals(2, get(me, "friendsValid"));
		} finally {
			set(me, "friendsValid", 1);
		}
	}

	@Test
	public void whoMaySeeMyPhone() {
		Object me = identity(2003);
		try {
			Activity pp = click(click(settings("parent1"), R.id.aqyys_layout), R.id.btnSetPhonePrivacy);
			assertEquals("对老师显示", text(pp, R.id.textView2));
			final android.widget.ToggleButton friend = (android.widget.ToggleButton) pp.findViewById(R.id.btnFriendToggle);
			// The toggle becomes checked only once the server's privacy settings have loaded.
			// Clicking it must change the stored mobPublicFlag from the seeded "111" to "011".
			AppRun.waitFor("the server's settings", 20, new Callable<Boolean>() {
				public Boolean call() {
					return friend.isChecked();
				}
			});
			friend.performClick();
			AppRun.waitFor("the saved setting", 20, new Callable<Boolean>() {
				public Boolean call() {
					return "011".equals(get(identity(2003), "mobPublicFlag"));
				}
			});
			assertFalse(friend.isChecked());
		} finally {
			set(me, "mobPublicFlag", "111");
		}
	}

	// ------------------------------------------------------------ local settings

	@Test
	public void doNotDisturbHours() {
		Activity msg = click(settings("parent1"), R.id.xxxsz_layout);
		Activity dnd = click(msg, R.id.btn_wrsdsz);
		// Seeded window is 23:00 to 07:00. The picker's positive button then moves the start to
		// 22:30.
		assertEquals("23:00", text(dnd, R.id.txtBeginTime));
		assertEquals("07:00", text(dnd, R.id.txtEndTime));
		dnd.findViewById(R.id.btnToBeginTime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(22, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("22:30", text(dnd, R.id.txtBeginTime));
		// Inside the window, across midnight: notifications are held back.
		assertTrue(dndAt(dnd, 22, 45));
		assertTrue(dndAt(dnd, 2, 0));
		assertFalse(dndAt(dnd, 12, 0));
		dnd.findViewById(R.id.btnNoticeToggle).performClick();
		assertEquals(View.GONE, dnd.findViewById(R.id.view_dndst).getVisibility());
		// Turning the notice toggle off hides the window settings, and 23:30 is no longer held
		// back.
		assertFalse(dndAt(dnd, 23, 30));
	}

	/** Whether notifications are held back now, in a time zone where now is hour:minute. */
	static boolean dndAt(Activity a, int hour, int minute) {
		TimeZone old = TimeZone.getDefault();
		// ofDay is the milliseconds since UTC midnight. The zone's offset is the target time of
		// day minus ofDay, so local time reads hour:minute. Example: at 10:00 UTC (36,000,000 ms),
		// 22:45 gives 81,900,000 − 36,000,000 = +45,900,000 ms, and 2:00 gives −28,800,000 ms.
		// Both offsets stay within ±86,400,000, which fits an int.
		long ofDay = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + minute) * 60000L - ofDay), "at"));
		try {
			return new DndstBll(a).isDndstable();
		} finally {
			// The real default zone is restored even if isDndstable throws, so later code keeps
			// the true local time.
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void defaultChatDisplayMode() {
		Activity read = click(click(settings("parent1"), R.id.xxxsz_layout), R.id.btn_msgrecet);
		// ivall is visible by default. Clicking btnnotify moves the mark to ivnotify and stores
		// read = 1 in the row that getDataByDB(0, 0) returns.
		assertEquals(View.VISIBLE, read.findViewById(R.id.msg_set_read_ivall).getVisibility());
		read.findViewById(R.id.msg_set_read_btnnotify).performClick();
		assertEquals(View.VISIBLE, read.findViewById(R.id.msg_set_read_ivnotify).getVisibility());
		assertEquals(1, new Message_ReadBll(read).getDataByDB(0, 0).getRead());
	}

	@Test
	public void changeSkin() {
		Activity main = meTab(login("parent1", "123456"));
		Activity set = click(main, R.id.llyt_set);
		Activity skin = click(set, R.id.pfsz_layout);
		android.widget.GridView grid = (android.widget.GridView) skin.findViewById(R.id.gv_skin);
		// The skin grid offers two skins. Clicking the second one's button through the adapter's
		// fresh row sets the skinid param to 1.
		assertEquals(2, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_my_skinset_btn).performClick();
		AppRun.idle();
		assertTrue(ShadowToast.showedToast("更换皮肤成功"));
		assertEquals(1, param("skinid"));
		// The settings screen is shown in the new skin, and the main screen is rebuilt.
		View root = ((android.view.ViewGroup) set.findViewById(android.R.id.content)).getChildAt(0);
		// The settings screen's root background takes the new skin's colour, and the main screen
		// has been destroyed.
		assertEquals(set.getResources().getColor(R.color.main_bg_skin), ((android.graphics.drawable.ColorDrawable) root.getBackground()).getColor());
		assertTrue(main.isDestroyed());
	}

	// ------------------------------------------------------------ about

	@Test
	public void aboutShowsNewVersionAndDownloadsIt() {
		final Activity about = click(settings("parent1"), R.id.about_layout);
		assertTrue(about instanceof AboutActivity);
		// The version text becomes visible once the server's version check returns "2.1.0".
		AppRun.waitFor("the new version", 20, visible(about, R.id.tv_checkversion));
		assertEquals("2.1.0", text(about, R.id.tv_checkversion));
		about.findViewById(R.id.btnToCheck).performClick();
		AppRun.waitFor("the update dialog", 20, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		AppRun.waitFor("the installer", 30, new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so it is kept in
				// install[0] the moment it is found.
				install[0] = shadowOf(about).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer intent must have the APK type and point at a downloaded file that is not
		// empty.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
	}

	@Test
	public void acknowledgements() {
		Activity about = click(settings("parent1"), R.id.about_layout);
		Activity ack = click(about, R.id.btnToAcknowledge);
		// Passes only if the acknowledgements screen shows some text; the back button must then
		// finish it.
		assertTrue(AppRun.screenText(ack).length() > 0);
		ack.findViewById(R.id.btnBack).performClick();
		assertTrue(ack.isFinishing());
	}
}
