/*
 * Runs the messages tab and favourites jobs for parent2 (identity 2004). Each test first puts
 * notices into the backend's message centre through store, then logs in through login, which also
 * starts BackRunService by hand. It finds rows and texts with find, row and tapRow, and checks the
 * result both on screen and in the message centre through serverNotice. Each test uses its own
 * business type and its own senders in 31 to 40, so no job sees another's notices. forgetNotices
 * removes those senders' records after every test, because the Store sits outside the per-test
 * sandbox and keeps its contents across the run. ContactJobsTest reuses the shared helpers.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs of the messages tab and favourites: each from the launcher,
 * logged in through the login screen, against the stub backend. Notices are put into the stub's message centre
 * first, for parent2 (identity 2004), each job under its own business type.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	// ---------------------------------------------------------------- steps shared with ContactJobsTest

	/** Launcher, guide, login screen, main screen; then the background service the login started, as the platform runs it. */
	static Activity login(String user) {
		// The backend is started here rather than in a @Before, so callers from other classes get
		// it too.
		AppRun.backend();
		Activity welcome = AppRun.launch();
		// The start button is clicked directly on the welcome screen without swiping through the
		// guide.
		welcome.findViewById(R.id.rdobtnStart).performClick();
		Activity login = AppRun.next(welcome);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		Activity main = AppRun.waitNext(login, 20);
		if (main instanceof ClientSelUserActivity) {
			// several identities: the first one (teacher1: the teacher)
			Activity sel = main;
			AbsListView ids = (AbsListView) sel.findViewById(R.id.GridView1);
			// Position 0 is taken with id 0; the first grid child is whatever identity the grid
			// lists first.
			ids.performItemClick(ids.getChildAt(0), 0, 0);
			main = AppRun.waitNext(sel, 20);
		}
		final Intent[] got = new Intent[1];
		AppRun.waitFor("the services the login starts", 10, new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				// Every queued service start is drained; if BackRunService was started more than
				// once, the last intent is the one kept.
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
					if (i.getComponent().getClassName().endsWith(".BackRunService")) got[0] = i;
				}
				return got[0] != null;
			}
		});
		// Starting services only queues their intents here, so the service is built and run with
		// the login's intent, flags 0 and start id 1.
		Robolectric.buildService(com.dranovan.zhxydywx.service.BackRunService.class, got[0]).create().startCommand(0, 1);
		return main;
	}

	/** Calls a public method of the stub backend's Store (it lives in the system class loader). */
	static Object store(String method, Object... args) {
		try {
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Store");
			Object st = c.getMethod("get").invoke(null);
			Class<?>[] types = new Class<?>[args.length];
			// getMethod needs the declared parameter types; a Map argument is looked up as
			// Map.class because its runtime class is a concrete map, and every other argument is
			// looked up by its own class.
			for (int i = 0; i < args.length; i++) types[i] = args[i] instanceof Map ? Map.class : args[i].getClass();
			// The call runs under the Store's lock, the same lock the tests hold when they read
			// its records directly.
			synchronized (st) {
				return c.getMethod(method, types).invoke(st, args);
			}
		} catch (Exception e) {
			// Reflection failures become unchecked, so the helpers can be used inside Callables
			// and test methods without throws clauses.
			throw new IllegalStateException(e);
		}
	}

	/** A new unread notice in the message centre. */
	static void notice(long to, String type, long sender, String senderName, String content) {
		// A LinkedHashMap keeps the fields in insertion order, the same shape as the message
		// centre's records.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("clientId", "YOUR_CLIENT_ID");
		m.put("clientType", "1");
		m.put("businessType", type);
		m.put("content", content);
		// sender and receiver go in as boxed Long values, which is what forgetNotices tests for
		// when it cleans up.
		m.put("sender", sender);
		m.put("senderName", senderName);
		m.put("receiver", to);
		// Status "0" is an unread notice; opening it at the message centre turns the status to
		// "1".
		m.put("status", "0");
		m.put("createTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		m.put("msgType", "text");
		store("add", "messages", m);
	}

	/** The message centre's record with this content, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> serverNotice(String content) {
		// snapshot returns the message records; the first one whose content matches is returned,
		// and null after deleting shows that no record has that content left.
		for (Map<String, Object> m : (List<Map<String, Object>>) store("snapshot", "messages")) {
			if (content.equals(m.get("content"))) return m;
		}
		return null;
	}

	/**
	 * A depth-first search for the first visible TextView whose text contains the given text; a
	 * view that is not VISIBLE is skipped with its whole subtree.
	 */
	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				View f = find(g.getChildAt(k), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	static void waitText(final Activity a, final String t) {
		AppRun.waitFor("'" + t + "' on " + a.getClass().getSimpleName(), 20, new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(a).contains(t);
			}
		});
	}

	static void waitServer(String what, Callable<Boolean> condition) {
		AppRun.waitFor(what, 10, condition);
	}

	/** The list position of the row that shows the text (rows off screen included), or -1. */
	static int row(AbsListView list, String text) {
		// Each row is built afresh from the adapter with no view to reuse, so rows scrolled off
		// screen are found too.
		for (int i = 0; i < list.getCount(); i++) {
			if (find(list.getAdapter().getView(i, null, list), text) != null) return i;
		}
		return -1;
	}

	static void waitRow(final AbsListView list, final String text) {
		AppRun.waitFor("a row '" + text + "'", 20, new Callable<Boolean>() {
			public Boolean call() {
				return row(list, text) >= 0;
			}
		});
	}

	/** Taps, or long-presses, the list row that shows the text. */
	static void tapRow(AbsListView list, String text, boolean longPress) {
		int pos = row(list, text);
		// The error message includes all of the screen's text so a failed search shows what was
		// listed.
		if (pos < 0) throw new AssertionError("no row '" + text + "' on screen:\n" + AppRun.screenText((Activity) list.getContext()));
		// Scrolling to the row makes it one of the list's children, so its child index is the
		// position minus the first visible position; with pos 12 and first visible 9 that is child
		// 3.
		list.setSelection(pos);
		AppRun.idle();
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		// A long press calls the list's listener directly with the row, its position and its id.
		if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		else list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		AppRun.idle();
	}

	/** The view with the id in the row (below the view v) that shows the text. */
	static View rowView(View v, String text, int id) {
		View row = find(v, text);
		while (row.findViewById(id) == null) row = (View) row.getParent();
		return row.findViewById(id);
	}

	/** Clicks the view, as a user can only when it is shown. */
	static void press(View v) {
		// Clicking a view that is not on screen would pass where a user could not tap, so the view
		// must be shown first.
		assertTrue("not shown: " + v, v.isShown());
		v.performClick();
		AppRun.idle();
	}

	/** Taps the "OK" button of the dialog on top. */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** The messages tab with the conversation of the business type listed (pulled from the message centre). */
	private static Activity messages(String type) {
		Activity main = login("parent2");
		// Waiting for the business type's text means the main screen has pulled the new notice
		// from the message centre.
		waitText(main, type);
		return main;
	}

	private static AbsListView list(Activity main) {
		// The messages tab's conversation list uses the platform list id.
		return (AbsListView) main.findViewById(android.R.id.list);
	}

	/** The notices screen of a business type with one sender, opened from the messages tab. */
	private static Activity notices(Activity main, String type) {
		tapRow(list(main), type, false);
		Activity show = AppRun.next(main);
		assertTrue(show instanceof ClientNotify_ShowActivity);
		return show;
	}

	/** Long-presses the notice with the text on the notices screen; returns its menu. */
	private static Dialog noticeMenu(Activity show, String text) {
		View msg = find(show.getWindow().getDecorView(), text);
		while (msg.getId() != R.id.item_msg) msg = (View) msg.getParent();
		msg.performLongClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Takes this class's notices (senders 31-40) out of the message centre again, for the other tests of the run. */
	@After
	@SuppressWarnings("unchecked")
	public void forgetNotices() throws ReflectiveOperationException {
		Class<?> c = ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Store");
		Object st = c.getMethod("get").invoke(null);
		// records is private, so the field is made accessible; it maps a kind of record to its
		// list.
		java.lang.reflect.Field f = c.getDeclaredField("records");
		f.setAccessible(true);
		synchronized (st) {
			List<Map<String, Object>> all = ((Map<String, List<Map<String, Object>>>) f.get(st)).get("messages");
			// The iterator's remove drops records while looping without a
			// ConcurrentModificationException, and the whole pass holds the Store's lock.
			for (java.util.Iterator<Map<String, Object>> it = all.iterator(); it.hasNext();) {
				Object sender = it.next().get("sender");
				// Only Long senders from 31 to 40 are removed, the range that this class's notices
				// use.
				if (sender instanceof Long && (Long) sender >= 31 && (Long) sender <= 40) it.remove();
			}
		}
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void m01_conversationsListedAndOpened() {
		notice(2004, "M01通知", 31, "教务处", "M01家长会通知");
		Activity main = messages("M01通知");
		assertTrue(AppRun.screenText(main).contains("M01家长会通知"));
		Activity show = notices(main, "M01通知");
		assertTrue(AppRun.screenText(show).contains("M01家长会通知"));
		waitServer("the notice read at the message centre", new Callable<Boolean>() {
			public Boolean call() {
				// Opening the notices screen marks the notice as read at the message centre, which
				// it shows as status "1"; the change comes through the network, so it is waited
				// for.
				return "1".equals(serverNotice("M01家长会通知").get("status"));
			}
		});
	}

	@Test
	public void m02_deleteConversation() {
		notice(2004, "M02通知", 32, "教务处", "M02要删的通知");
		// A second sender with no sender name: deleting the conversation must remove it as well.
		notice(2004, "M02通知", 31, null, "M02无署名的通知");
		Activity main = messages("M02通知");
		tapRow(list(main), "M02通知", true);
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_app_menu).performClick();
		AppRun.idle();
		// The conversation row is gone from the tab at once, before the server has answered.
		assertFalse(AppRun.screenText(main).contains("M02通知"));
		waitServer("both notices deleted at the message centre", new Callable<Boolean>() {
			public Boolean call() {
				return serverNotice("M02要删的通知") == null && serverNotice("M02无署名的通知") == null;
			}
		});
	}

	@Test
	public void m03_noticesOfOneSender() {
		notice(2004, "M03通知", 33, "甲老师", "甲老师的通知");
		notice(2004, "M03通知", 34, "乙老师", "乙老师的通知");
		Activity main = messages("M03通知");
		tapRow(list(main), "M03通知", false);
		// With two senders under one business type, tapping the conversation opens the list of
		// senders instead of the notices.
		Activity senders = AppRun.next(main);
		assertTrue(senders instanceof ClientMessage_AppListActivity);
		String shown = AppRun.screenText(senders);
		assertTrue(shown, shown.contains("甲老师") && shown.contains("乙老师"));
		// the list's footer row is tapped too: it opens nothing
		tapRow((AbsListView) senders.findViewById(android.R.id.list), "查看更多", false);
		tapRow((AbsListView) senders.findViewById(android.R.id.list), "甲老师", false);
		Activity show = AppRun.next(senders);
		assertTrue(show instanceof ClientNotify_ShowActivity);
		shown = AppRun.screenText(show);
		assertTrue(shown, shown.contains("甲老师的通知") && !shown.contains("乙老师的通知"));
		press(show.findViewById(R.id.rbtn_SendMsg));
		Intent chat = shadowOf(show).getNextStartedActivity();
		assertEquals(ClientMessage_ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat is started for the sender whose notices are shown, as a string id.
		assertEquals("33", chat.getStringExtra("senderid"));
	}

	@Test
	public void m04_selectAllAndDeleteNotices() {
		notice(2004, "M04通知", 35, "丙老师", "M04第一条");
		notice(2004, "M04通知", 35, "丙老师", "M04第二条");
		Activity show = notices(messages("M04通知"), "M04通知");
		// Edit mode shows the select-all and delete controls.
		press(show.findViewById(R.id.rtly_top_modif));
		press(show.findViewById(R.id.rlty_bottom_del));
		// Deleting with nothing selected is refused with a toast.
		assertTrue(ShadowToast.showedToast("请至少选中一条消息进行删除！"));
		// Select-all ticks both notices of the sender, so the delete below removes both.
		press(show.findViewById(R.id.rtly_top_check));
		press(show.findViewById(R.id.rlty_bottom_del));
		assertFalse(AppRun.screenText(show).contains("M04第一条"));
		waitServer("both notices deleted at the message centre", new Callable<Boolean>() {
			public Boolean call() {
				return serverNotice("M04第一条") == null && serverNotice("M04第二条") == null;
			}
		});
	}

	@Test
	public void m05_oneAppNotice() {
		notice(2004, "一般信息", 36, "平台", "M05一般信息内容");
		Activity main = messages("一般信息");
		tapRow(list(main), "一般信息", false);
		Activity info = AppRun.next(main);
		// The general-information business type opens a single notice screen, not the notices
		// list.
		assertTrue(info instanceof ClientMessage_AppInfoActivity);
		assertTrue(AppRun.screenText(info).contains("M05一般信息内容"));
	}

	@Test
	public void m06_activitiesPage() {
		notice(2004, "简至活动", 37, "活动中心", "M06元旦抽奖开始了");
		Activity main = messages("简至活动");
		tapRow(list(main), "简至活动", false);
		Activity hd = AppRun.next(main);
		assertTrue(hd instanceof HuodongActivity);
		assertTrue(AppRun.screenText(hd).contains("M06元旦抽奖开始了"));
		// The first click happens before the office app is installed; only after installOfficeApp
		// does the click start the office app's page.
		hd.findViewById(R.id.btn_all).performClick();
		AppJobsTest.installOfficeApp(hd);
		hd.findViewById(R.id.btn_all).performClick();
		Intent oa = shadowOf(hd).getNextStartedActivity();
		assertEquals("com.dranovan.zhxydywxoa.ClientPage", oa.getComponent().getClassName());
		// The page URL is given to the office app in the webloadurl extra.
		assertTrue(oa.getStringExtra("webloadurl").startsWith("http://lottery.school.example/wap/allActivity.aspx"));
	}

	@Test
	public void f01_keepFavouriteAndReadIt() {
		notice(2004, "F01通知", 38, "丁老师", "F01值得收藏的通知");
		Activity main = messages("F01通知");
		Activity show = notices(main, "F01通知");
		// The notice's long-press menu holds the favourite action.
		noticeMenu(show, "F01值得收藏的通知").findViewById(R.id.rbtn_app_menu_sc).performClick();
		AppRun.idle();
		// Favourites are reached from the "me" tab's favourites row.
		main.findViewById(R.id.main_tab_my).performClick();
		main.findViewById(R.id.llyt_fav).performClick();
		Activity fav = AppRun.next(main);
		assertTrue(fav instanceof ClientMessage_CollectListActivity);
		tapRow((AbsListView) fav.findViewById(R.id.msg_collect_listview), "F01值得收藏的通知", false);
		Activity detail = AppRun.next(fav);
		assertTrue(detail instanceof ClientMessage_CollectDetailActivity);
		String shown = AppRun.screenText(detail);
		assertTrue(shown, shown.contains("丁老师") && shown.contains("F01值得收藏的通知"));
		// delete mode: tick it, confirm
		press(fav.findViewById(R.id.msg_collect_btndel));
		press(rowView(fav.findViewById(R.id.msg_collect_listview), "F01值得收藏的通知", R.id.itemMsgCollectCheck));
		press(fav.findViewById(R.id.msg_collect_btndel));
		assertTrue(row((AbsListView) fav.findViewById(R.id.msg_collect_listview), "F01值得收藏的通知") < 0);
	}

	@Test
	public void m03_deleteOneSendersNotices() {
		notice(2004, "M03删除", 39, "戊老师", "戊老师的通知");
		notice(2004, "M03删除", 40, "己老师", "己老师的通知");
		Activity main = messages("M03删除");
		tapRow(list(main), "M03删除", false);
		Activity senders = AppRun.next(main);
		AbsListView lv = (AbsListView) senders.findViewById(android.R.id.list);
		tapRow(lv, "戊老师", true);
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_app_menu).performClick();
		AppRun.idle();
		// Only the long-pressed sender's row is gone; the other sender's row stays.
		assertTrue(row(lv, "戊老师") < 0 && row(lv, "己老师") >= 0);
		waitServer("the sender's notices deleted at the message centre", new Callable<Boolean>() {
			public Boolean call() {
				return serverNotice("戊老师的通知") == null;
			}
		});
		// The other sender's notice must still be at the message centre after the first sender's
		// notices were deleted.
		assertTrue(serverNotice("己老师的通知") != null);
	}
}
