/*
 * Robolectric tests of the class circle, each starting the app fresh against the stub backend,
 * logging in as a seed parent and reaching the feed through the contacts tab. Static helpers here
 * for logging in, waiting on screen text or toasts, finding views in feed rows by text and
 * clicking spans are also used by AppJobsTest. The tests post text, photos, videos and shared
 * content, like, comment, delete, and open detail and person pages; some change the backend's
 * records by reflection and put them back in a finally block. Two nested classes give the device's
 * camera and photo gallery fixed behaviour.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranovan.zhxydywx.adapter.bean.Contact;
import com.dranovan.zhxydywx.ssqActivity.ImagePagerActivity;
import com.dranovan.zhxydywx.ssqActivity.MovieRecorderActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqHeadImageActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqMainActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPeopleMainActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPeopleMsgInfoActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqSendMessageActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqVideoActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqWebFxActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqWebPageActivity;
import com.dranovan.zhxydywx.view.MovieRecorderView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Class circle jobs, driven from the app's start through its screens against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CircleJobsTest {

	/** Launcher -> guide -> login screen -> main screen, as the given seed user. */
	static Activity login(String user) {
		AppRun.backend();
		Activity welcome = AppRun.launch();
		welcome.findViewById(R.id.rdobtnStart).performClick();
		// Waits for the activity the welcome screen starts next.
		Activity login = AppRun.waitNext(welcome, 10);
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		Activity next = AppRun.waitNext(login, 20);
		// the guide's own timer may open the login screen once more when start was tapped before it ran
		while (next instanceof ClientLoginActivity) next = AppRun.waitNext(login, 20);
		// The first started activity that is not the login screen is the main screen.
		return next;
	}

	/** Main screen -> contacts tab -> the fixed row 师生圈 -> the feed, with the seed posts loaded. */
	static Activity openCircle(String user) {
		Activity main = login(user);
		main.findViewById(R.id.main_tab_address).performClick();
		AppRun.idle();
		ListView lv = (ListView) main.findViewById(R.id.lv_contacts);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object c = lv.getAdapter().getItem(i);
			// The circle entry is the Contact whose user id is A; other rows hold people or items
			// that are not Contacts.
			if (c instanceof Contact && "A".equals(((Contact) c).getUserID())) {
				// A null view still reaches the list's item click listener with the position.
				lv.performItemClick(null, i, i);
				break;
			}
		}
		Activity feed = AppRun.next(main);
		// A seed post's text on screen means the feed's first load has finished.
		waitText(feed, "明天上午春游");
		return feed;
	}

	/** Drops started activities nobody looked at (the guide's timer may start one late). */
	static void drain(Activity a) {
		// The empty body only consumes the queue of started intents until it is empty.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	/**
	 * The description names the text and the screen, so a timeout says what never appeared where.
	 */
	static void waitText(final Activity a, final String text) {
		waitFor("\"" + text + "\" on " + a.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(a).contains(text);
			}
		});
	}

	static void waitFor(String what, Callable<Boolean> c) {
		// Every wait through this helper has a limit of 15.
		AppRun.waitFor(what, 15, c);
	}

	static void waitToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				// showedToast looks through every toast shown during the test, not only the
				// latest.
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Taps the post that shows the text on a person's circle page: its detail page. */
	static Activity postDetail(Activity person, String text) {
		// MessageJobsTest.rowView finds the view with that id inside the row showing the text;
		// clicking the row's right-hand layout opens the detail.
		MessageJobsTest.rowView(person.getWindow().getDecorView(), text, R.id.item_friendcircle_people_main_rightlayout).performClick();
		return AppRun.next(person);
	}

	/** The view with the id in the feed row that shows the text. */
	static View inRow(Activity feed, String text, int id) {
		// PullToRefreshListView wraps the real ListView, which getRefreshableView returns.
		ListView lv = ((PullToRefreshListView) feed.findViewById(R.id.friendcircle_main_lv)).getRefreshableView();
		// Only laid-out rows are searched, which is why the class uses a tall screen qualifier.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row = lv.getChildAt(i);
			if (rowText(row).contains(text)) return row.findViewById(id);
		}
		throw new AssertionError("no row shows " + text);
	}

	static String rowText(View row) {
		// A TextView ends the recursion; a group joins its children's text with a newline after
		// each, which the album assertion in the photo test relies on.
		if (row instanceof TextView) return ((TextView) row).getText().toString();
		StringBuilder sb = new StringBuilder();
		if (row instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) row;
			for (int k = 0; k < g.getChildCount(); k++) sb.append(rowText(g.getChildAt(k))).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void b24_feedShowsPostsCommentsAndLikes() {
		final Activity feed = openCircle("parent1");
		String s = AppRun.screenText(feed);
		assertTrue(s, s.contains("孩子的手工作品"));
		assertTrue(s, s.contains("收到，谢谢老师！"));
		assertTrue(s, s.contains("王芳"));
		// only my own post can be deleted
		assertTrue(inRow(feed, "孩子的手工作品", R.id.item_friendcircle_main_del).isShown());
		// The teacher's post belongs to someone else, so its delete button stays hidden.
		assertFalse(inRow(feed, "明天上午春游", R.id.item_friendcircle_main_del).isShown());
	}

	@Test
	public void b26_emptyTextIsRefused() {
		Activity feed = openCircle("parent1");
		// A long press opens the text-only composer, while a tap opens the picture or video
		// chooser used in recorder() and the photo test.
		feed.findViewById(R.id.friendcircle_main_sendmsg).performLongClick();
		AppRun.idle();
		Activity send = AppRun.next(feed);
		send.findViewById(R.id.btn_send).performClick();
		// The empty post is refused with a toast and the composer stays open.
		assertEquals("请输入内容。", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
	}

	@Test
	public void b26_b31_postTextThenDeleteIt() {
		final Activity feed = openCircle("parent1");
		feed.findViewById(R.id.friendcircle_main_sendmsg).performLongClick();
		AppRun.idle();
		Activity send = AppRun.next(feed);
		assertTrue(send instanceof SsqSendMessageActivity);
		((EditText) send.findViewById(R.id.friendcircle_send_et)).setText("运动会照片明天发");
		send.findViewById(R.id.btn_send).performClick();
		waitToast("发送成功");
		// The new post must show in the feed after the send succeeds.
		waitText(feed, "运动会照片明天发");

		inRow(feed, "运动会照片明天发", R.id.item_friendcircle_main_del).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the delete in the dialog.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("删除成功");
		// Polled rather than asserted at once, since the feed changes only after the delete
		// finishes.
		waitFor("the post gone from the feed", new Callable<Boolean>() {
			public Boolean call() {
				return !AppRun.screenText(feed).contains("运动会照片明天发");
			}
		});
	}

	@Test
	public void b29_likeAndUnlike() {
		final Activity feed = openCircle("parent1");
		// The first tap likes the post and the second takes the like back; each time the like area
		// must change.
		zan(feed);
		waitFor("my like on the post", new Callable<Boolean>() {
			public Boolean call() {
				return likes(feed).contains("李小明家长");
			}
		});
		zan(feed);
		waitFor("my like gone", new Callable<Boolean>() {
			public Boolean call() {
				return !likes(feed).contains("李小明家长");
			}
		});
	}

	/** Taps 赞 (or 取消) on the first seed post. */
	static void zan(Activity feed) {
		inRow(feed, "明天上午春游", R.id.item_friendcircle_main_caozuo).performClick();
		// The row's action button opens a popup activity whose like button toggles the like.
		AppRun.next(feed).findViewById(R.id.good_img).performClick();
	}

	static String likes(Activity feed) {
		View v = inRow(feed, "明天上午春游", R.id.item_friendcircle_main_zanlayout);
		// A hidden like area reads as empty, so a post without likes shows no names.
		return v.isShown() ? rowText(v) : "";
	}

	@Test
	public void b30_b32_commentCopyAndDeleteIt() {
		final Activity feed = openCircle("parent1");
		inRow(feed, "孩子的手工作品", R.id.item_friendcircle_main_caozuo).performClick();
		Activity pop = AppRun.next(feed);
		// The comment button brings up the feed's input bar at the bottom.
		pop.findViewById(R.id.comment_img).performClick();
		AppRun.idle();
		assertTrue(feed.findViewById(R.id.bottom).isShown());
		((EditText) feed.findViewById(R.id.input_sms)).setText("做得真好");
		feed.findViewById(R.id.send_sms).performClick();
		waitToast("评论成功");
		waitText(feed, "做得真好");

		// long-press my comment: copy, then delete
		textView(feed.getWindow().getDecorView(), "做得真好").performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// Copy puts the comment text on the clipboard.
		menu.findViewById(R.id.rbtn_app_menu_copy).performClick();
		ClipboardManager cm = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(cm.getText().toString().contains("做得真好"));
		// Long-pressed again so the menu is showing for the delete.
		textView(feed.getWindow().getDecorView(), "做得真好").performLongClick();
		menu = ShadowDialog.getLatestDialog();
		// The delete entry is shown because the comment is the user's own.
		assertTrue(menu.findViewById(R.id.linearLayout_menu_del).isShown());
		menu.findViewById(R.id.rbtn_app_menu_del).performClick();
		waitToast("删除成功");
		waitFor("the comment gone", new Callable<Boolean>() {
			public Boolean call() {
				return !AppRun.screenText(feed).contains("做得真好");
			}
		});
	}

	/** The long-pressable text view under v whose text contains the text. */
	static TextView textView(View v, String text) {
		// Depth-first search returning the first match; requiring long-clickable skips views that
		// show the same text without the long-press menu.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isLongClickable()) return (TextView) v;
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				TextView t = textView(((ViewGroup) v).getChildAt(k), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	public void b34_picturesFullScreen() {
		Activity feed = openCircle("parent1");
		// Tapping the first picture opens the full-screen pager.
		inRow(feed, "孩子的手工作品", R.id.item_friendcircle_main_pic_one).performClick();
		Activity pager = AppRun.next(feed);
		assertTrue(pager instanceof ImagePagerActivity);
		waitText(pager, "孩子的手工作品");
		assertTrue(pager.findViewById(R.id.pager).isShown());
	}

	@Test
	public void b39_b33_personsCirclePageThenPostDetail() throws Exception {
		// the post was written a year ago today: its date header shows the day, not 今天
		Calendar ago = Calendar.getInstance();
		// A time one year back keeps the date header from reading as today, so it shows the
		// two-digit day.
		ago.add(Calendar.YEAR, -1);
		Map<String, Object> post = post(1);
		// The backend keeps times as text in this pattern; the old value is kept so finally can
		// restore it for later tests.
		Object was = post.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ago.getTime()));
		try {
			Activity feed = openCircle("parent1");
			inRow(feed, "明天上午春游", R.id.item_friendcircle_main_head).performClick();
			Activity person = AppRun.next(feed);
			assertTrue(person instanceof SsqPeopleMainActivity);
			waitText(person, "明天上午春游");
			// The person page lists only this author's posts, so the other parent's post is
			// absent.
			assertFalse(AppRun.screenText(person).contains("孩子的手工作品"));
			View day = MessageJobsTest.rowView(person.getWindow().getDecorView(), "明天上午春游", R.id.item_friendcircle_people_main_tv_date);
			// %02d pads the day, e.g. 5 becomes 05.
			assertEquals(String.format("%02d", ago.get(Calendar.DAY_OF_MONTH)), ((TextView) day).getText().toString());
			// The post's row opens its detail page with the comments
			Activity detail = postDetail(person, "明天上午春游");
			assertTrue(detail instanceof SsqPeopleMsgInfoActivity);
			waitText(detail, "收到，谢谢老师！");
			assertTrue(AppRun.screenText(detail).contains("明天上午春游"));
		} finally {
			post.put("createTime", was);
		}
	}

	/** The backend's own record of the post with the id (it lives outside the sandbox). */
	@SuppressWarnings("unchecked")
	static Map<String, Object> post(long id) throws Exception {
		// Loaded through the system class loader, because Robolectric gives the test its own class
		// loader and the backend's Store has to be the instance the backend serves from.
		Class<?> c = ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Store");
		java.lang.reflect.Method find = c.getDeclaredMethod("find", String.class, Object.class);
		find.setAccessible(true);
		// get() returns the store instance and find returns the live record map, so a put changes
		// what the backend serves.
		return (Map<String, Object>) find.invoke(c.getMethod("get").invoke(null), "posts", id);
	}

	/** A post with eleven likes: the detail page's 全部 lists every liker, and a liker's name opens that person's page. */
	@Test
	public void b33_allLikersThenALikersPage() throws Exception {
		AppRun.backend();
		Object st = SettingsJobsTest.store();
		java.util.List<Object> added = new java.util.ArrayList<Object>();
		// Ten likes by users 2002 to 2011 on post 2; with its seed like by user 2001 that makes
		// eleven, the count the feed's like line shows.
		for (long u : new long[] {2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011}) {
			java.util.Map<String, Object> l = new java.util.HashMap<String, Object>();
			l.put("sendId", 2L);
			l.put("userId", u);
			l.put("createTime", "2026-12-11 20:00:00");
			// Keeps what add returned, so finally removes exactly these records.
			added.add(st.getClass().getMethod("add", String.class, java.util.Map.class).invoke(st, "likes", l));
		}
		try {
			Activity feed = openCircle("parent1");
			// With many likers the like line ends in a count link; clicking it opens the post's
			// detail page.
			assertTrue(clickLink(inRow(feed, "孩子的手工作品", R.id.item_friendcircle_main_zanlayout), "等11人觉得赞"));
			final Activity detail = AppRun.next(feed);
			assertTrue(detail instanceof SsqPeopleMsgInfoActivity);
			// The all button lists every liker and then hides itself, which the wait below
			// detects.
			detail.findViewById(R.id.item_friendcircle_main_allzan).performClick();
			waitFor("every liker listed", new Callable<Boolean>() {
				public Boolean call() {
					return !detail.findViewById(R.id.item_friendcircle_main_allzan).isShown();
				}
			});
			assertTrue(clickLink(detail.findViewById(R.id.item_friendcircle_main_zaninfo), "王芳"));
			Activity person = AppRun.next(detail);
			assertTrue(person instanceof SsqPeopleMainActivity);
			// The person page learns whose page to show from the user extra, here the seed liker
			// 2001.
			assertEquals(2001, person.getIntent().getIntExtra("user", -1));
		} finally {
			java.lang.reflect.Method records = st.getClass().getDeclaredMethod("records", String.class);
			records.setAccessible(true);
			// Holding the store's monitor keeps this removal from running inside another block
			// synchronized on the same store.
			synchronized (st) {
				((java.util.List<?>) records.invoke(st, "likes")).removeAll(added);
			}
		}
	}

	/** Taps the first link showing the text in the text views under v; false if there is none. */
	static boolean clickLink(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned) {
			android.text.Spanned s = (android.text.Spanned) ((TextView) v).getText();
			for (android.text.style.ClickableSpan c : s.getSpans(0, s.length(), android.text.style.ClickableSpan.class)) {
				// Matches on the text the span covers, so a link is found by its own words rather
				// than the whole text view.
				if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().contains(text)) {
					// Calls the span's onClick directly, as a tap on that link would.
					c.onClick(v);
					return true;
				}
			}
		}
		// The loop condition checks for ViewGroup on every pass, so non-groups skip the loop
		// without a cast.
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			if (clickLink(((ViewGroup) v).getChildAt(k), text)) return true;
		}
		return false;
	}

	@Test
	public void b40_changeCover() {
		Activity feed = openCircle("parent1");
		feed.findViewById(R.id.friendcircle_main_head_mybackimg).performClick();
		// The cover menu's change entry opens the head image screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_app_menu_change).performClick();
		Activity head = AppRun.next(feed);
		assertTrue(head instanceof SsqHeadImageActivity);
		head.findViewById(R.id.btnToPz).performClick();
		// Answered with a small bitmap in the data extra, the way a capture intent without
		// EXTRA_OUTPUT returns its thumbnail.
		Intent camera = shadowOf(head).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Intent photo = new Intent();
		photo.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(head).receiveResult(camera, Activity.RESULT_OK, photo);
		waitToast("背景更换成功");
	}

	@Test
	public void b25_filterTeachers() {
		final Activity feed = openCircle("parent1");
		feed.findViewById(R.id.friendcircle_main_set).performClick();
		Activity choose = AppRun.next(feed);
		ListView lv = (ListView) choose.findViewById(R.id.dialog_ssq_choise_lv);
		AppRun.idle();
		// Position 1 of the choice list; afterwards only the teacher's seed post may remain.
		lv.performItemClick(null, 1, 1); // 教师
		AppRun.idle();
		waitFor("teachers' posts only", new Callable<Boolean>() {
			public Boolean call() {
				String s = AppRun.screenText(feed);
				return s.contains("明天上午春游") && !s.contains("孩子的手工作品");
			}
		});
	}

	/** Feed -> 发表 -> 小视频: the recorder screen. */
	static Activity recorder(Activity feed) {
		// A tap, not a long press, opens the chooser for picture or video.
		feed.findViewById(R.id.friendcircle_main_sendmsg).performClick();
		Activity choose = AppRun.next(feed);
		choose.findViewById(R.id.friendcircle_alert_sendvideo).performClick();
		AppRun.idle();
		Activity rec = AppRun.next(feed);
		assertTrue(rec instanceof MovieRecorderActivity);
		return rec;
	}

	static void touch(View v, int action) {
		// A touch at (10, 10) with zero times; the shoot button and the video view react to down
		// and up events, not clicks.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void b28_b35_recordAVideoPostItAndPlayIt() throws Exception {
		Activity feed = openCircle("parent1");
		Activity rec = recorder(feed);
		View shoot = rec.findViewById(R.id.shoot_button);
		touch(shoot, MotionEvent.ACTION_DOWN);
		// Held 2.3 seconds so the take is long enough to keep, where an immediate release in
		// b28_tooShortClipIsDropped is refused.
		Thread.sleep(2300);
		// what the device's recorder wrote meanwhile
		File clip = ((MovieRecorderView) rec.findViewById(R.id.movieRecorderView)).getmVecordFile();
		// Writes 4096 zero bytes so the clip exists and is not empty when the take ends.
		FileOutputStream out = new FileOutputStream(clip);
		out.write(new byte[4096]);
		out.close();
		touch(shoot, MotionEvent.ACTION_UP);
		AppRun.idle();
		// Releasing the button ends the take and opens the composer with the clip.
		Activity send = AppRun.next(rec);
		assertTrue(send instanceof SsqSendMessageActivity);
		((EditText) send.findViewById(R.id.friendcircle_send_et)).setText("跳绳比赛视频");
		send.findViewById(R.id.btn_send).performClick();
		waitToast("发送成功");
		waitText(feed, "跳绳比赛视频");

		View player = inRow(feed, "跳绳比赛视频", R.id.item_friendcircle_main_video);
		// The row's video view also reacts to a down and up pair, opening the player.
		touch(player, MotionEvent.ACTION_DOWN);
		touch(player, MotionEvent.ACTION_UP);
		Activity video = AppRun.next(feed);
		assertTrue(video instanceof SsqVideoActivity);
		waitText(video, "跳绳比赛视频");
	}

	@Test
	public void b28_tooShortClipIsDropped() {
		Activity rec = recorder(openCircle("parent1"));
		View shoot = rec.findViewById(R.id.shoot_button);
		touch(shoot, MotionEvent.ACTION_DOWN);
		touch(shoot, MotionEvent.ACTION_UP);
		// Released at once, the take is refused with a toast, its file no longer exists and the
		// composer is never started.
		assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
		assertFalse(((MovieRecorderView) rec.findViewById(R.id.movieRecorderView)).getmVecordFile().exists());
		// Every started activity is checked, so the composer cannot hide behind another start.
		for (Intent i = shadowOf(rec).getNextStartedActivity(); i != null; i = shadowOf(rec).getNextStartedActivity()) {
			assertFalse(SsqSendMessageActivity.class.getName().equals(i.getComponent().getClassName()));
		}
	}

	/** The device's camera while another app uses it: it can't be opened. */
	@Implements(android.hardware.Camera.class)
	public static class CameraInUse {
		@Implementation
		protected static android.hardware.Camera open() {
			// Throws the way Camera.open() fails when the camera service refuses the connection.
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/**
	 * The shadow is installed for this test only.
	 */
	@Test
	@Config(shadows = CameraInUse.class)
	public void b28_cameraInUseSendsNoClip() throws Exception {
		Activity rec = recorder(openCircle("parent1"));
		View shoot = rec.findViewById(R.id.shoot_button);
		touch(shoot, MotionEvent.ACTION_DOWN);
		Thread.sleep(2300);
		touch(shoot, MotionEvent.ACTION_UP);
		AppRun.idle();
		// Even after a long enough hold, no composer starts, so a camera that cannot open yields
		// nothing to post.
		for (Intent i = shadowOf(rec).getNextStartedActivity(); i != null; i = shadowOf(rec).getNextStartedActivity()) {
			assertFalse(SsqSendMessageActivity.class.getName().equals(i.getComponent().getClassName()));
		}
	}

	/** Another app shares JSON into the campus app (ShareActivity) and the user picks the circle row. */
	static Activity shareToCircle(Activity main, String json) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, json);
		// setClass targets ShareActivity directly, as a chooser would after the user picks the
		// app.
		send.setClass(main, ShareActivity.class);
		Activity share = AppRun.start(send);
		final ListView lv = (ListView) share.findViewById(R.id.lv_contacts);
		final View[] ssq = new View[1];
		AppRun.waitFor("the share list's class circle row", 20, new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				// Stops at the first row whose circle entry is shown; rows without it are skipped.
				for (int i = 0; i < lv.getChildCount() && ssq[0] == null; i++) {
					View v = lv.getChildAt(i).findViewById(R.id.llyt_ssq);
					if (v != null && v.isShown()) ssq[0] = v;
				}
				return ssq[0] != null;
			}
		});
		ssq[0].performClick();
		return AppRun.next(share);
	}

	/**
	 * Describes the app the content came from: display name, package and activity to launch, a
	 * download field, and the extra name and value passed when it opens.
	 */
	static final String FROM_APP = "\"from\":\"校园阅读\",\"package\":\"com.example.reader\",\"activity\":\"com.example.reader.Main\","
			+ "\"download\":\"http://downloads.example/reader.apk\",\"parameter\":\"book\",\"paramvalue\":\"7\",\"iosurlscheme\":\"\",\"iosurl\":\"\"";

	@Test
	public void b38_b41_publishSharedTextThenOpenItsApp() {
		Activity main = login("parent1");
		// Type 1 carries text only, and the composer is pre-filled with its message.
		Activity send = shareToCircle(main, "{\"type\":\"1\",\"message\":\"推荐一本好书\"," + FROM_APP + "}");
		assertTrue(send instanceof SsqSendMessageActivity);
		assertEquals("推荐一本好书", ((EditText) send.findViewById(R.id.friendcircle_send_et)).getText().toString());
		send.findViewById(R.id.btn_send).performClick();
		// After the send the app moves on to the feed by itself.
		Activity feed = AppRun.waitNext(send, 15);
		assertTrue(feed instanceof SsqMainActivity);
		waitText(feed, "推荐一本好书");
		TextView from = (TextView) inRow(feed, "推荐一本好书", R.id.item_friendcircle_main_from);
		assertTrue(from.getText().toString().contains("校园阅读"));
		// Clears earlier starts so the next started activity is the one the from label launches.
		drain(feed);
		from.performClick();
		Intent open = shadowOf(feed).getNextStartedActivity();
		assertEquals("com.example.reader.Main", open.getComponent().getClassName());
		// The parameter and paramvalue pair becomes an extra on the launch intent: book set to 7.
		assertEquals("7", open.getStringExtra("book"));
		// the post's detail page, from my circle page, names the app as the feed does
		inRow(feed, "推荐一本好书", R.id.item_friendcircle_main_head).performClick();
		Activity person = AppRun.next(feed);
		waitText(person, "推荐一本好书");
		Activity detail = postDetail(person, "推荐一本好书");
		waitText(detail, "推荐一本好书");
		from = (TextView) detail.findViewById(R.id.item_friendcircle_main_from);
		assertTrue(from.isShown());
		assertEquals("校园阅读", from.getText().toString());
	}

	@Test
	public void b37_b36_x02_shareLinkOpenItAndReshare() {
		Activity main = login("parent1");
		// Type 3 carries a web link and its title, and opens the link share screen instead of the
		// composer.
		Activity fx = shareToCircle(main, "{\"type\":\"3\",\"weburl\":\"http://www.edu.example/article/12\",\"message\":\"期末复习要点\"," + FROM_APP + "}");
		assertTrue(fx instanceof SsqWebFxActivity);
		((EditText) fx.findViewById(R.id.txtValue)).setText("值得一看");
		fx.findViewById(R.id.btnOP).performClick();
		waitToast("分享成功！");
		Activity feed = AppRun.waitNext(fx, 15);
		waitText(feed, "值得一看");

		// The link opens in the in-app browser
		inRow(feed, "值得一看", R.id.item_friendcircle_main_weblayout).performClick();
		Activity web = AppRun.next(feed);
		assertTrue(web instanceof SsqWebPageActivity);
		WebView wv = (WebView) web.findViewById(R.id.web_brower);
		// startsWith lets the loaded URL carry extra text after the shared link.
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().startsWith("http://www.edu.example/article/12"));

		// The page menu copies the link, then re-shares it into the circle (as from a post)
		web.findViewById(R.id.friendcircle_webmore).performClick();
		Activity menu = AppRun.next(web);
		assertTrue(menu instanceof ClientMainAddSetActivity);
		menu.findViewById(R.id.linelayout_main_ssq_fzlj).performClick();
		ClipboardManager cm = (ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://www.edu.example/article/12", cm.getText().toString());
		web.findViewById(R.id.friendcircle_webmore).performClick();
		menu = AppRun.next(web);
		// Clears earlier starts so the browser intent is the next one.
		drain(menu);
		menu.findViewById(R.id.linelayout_main_ssq_llqdk).performClick();
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.edu.example/article/12", browser.getDataString());
		web.findViewById(R.id.friendcircle_webmore).performClick();
		menu = AppRun.next(web);
		menu.findViewById(R.id.linelayout_main_ssq_fx).performClick();
		Activity refx = AppRun.next(menu);
		assertTrue(refx instanceof SsqWebFxActivity);
		// The re-share keeps the title that came with the link.
		assertEquals("期末复习要点", ((TextView) refx.findViewById(R.id.txt_webtitle)).getText().toString());
		((EditText) refx.findViewById(R.id.txtValue)).setText("再转一次");
		refx.findViewById(R.id.btnOP).performClick();
		waitToast("分享成功！");
		waitText(feed, "再转一次");
	}

	/** The device's photo gallery (MediaStore), holding one camera photo. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set the photo before the provider is built and queried.
		 */
		static File photo;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Answers every query with one row holding only the file path column, whatever the URI
			// or selection.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { photo.getAbsolutePath() });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void b27_postAPhotoFromTheGallery() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		Gallery.photo = new File(dir, "IMG_0001.jpg");
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		// Every pixel gets a colour derived from its position, so the image is not uniform.
		for (int x = 0; x < 160; x++) for (int y = 0; y < 120; y++) img.setRGB(x, y, x * 7919 + y * 104729);
		ImageIO.write(img, "jpg", Gallery.photo);
		// Registers the provider under the media authority that MediaStore URIs use, so the
		// picker's queries reach it.
		Robolectric.buildContentProvider(Gallery.class).create("media");

		Activity feed = openCircle("parent1");
		// Marked mounted before the picker opens, since the photo lives on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		feed.findViewById(R.id.friendcircle_main_sendmsg).performClick();
		Activity choose = AppRun.next(feed);
		choose.findViewById(R.id.friendcircle_alert_sendimg).performClick();
		AppRun.idle();
		final Activity picker = AppRun.next(feed);
		final GridView gv = (GridView) picker.findViewById(R.id.picture_choise_gridView);
		waitFor("the gallery's photo", new Callable<Boolean>() {
			public Boolean call() {
				// Child 0 is the camera tile, so more than one child means the gallery photo is
				// listed.
				return gv.getChildCount() > 1;
			}
		});
		// the album list, and the album chosen from it
		picker.findViewById(R.id.picture_choise_bottom_ly).performClick();
		AppRun.idle();
		PopupWindow albums = shadowOf(picker.getApplication()).getLatestPopupWindow();
		ListView dirs = (ListView) albums.getContentView().findViewById(R.id.id_list_dir);
		// rowText joins children with newlines, so the album row reads as its directory ending in
		// /Camera followed by the count of one photo.
		assertTrue(rowText(dirs.getChildAt(0)).contains("/Camera\n1张"));
		dirs.performItemClick(dirs.getChildAt(0), 0, 0);
		AppRun.idle();
		assertFalse(albums.isShowing());
		assertTrue(AppRun.screenText(picker).contains("Camera"));
		gv.getChildAt(1).findViewById(R.id.id_item_select).performClick();
		AppRun.idle();
		// One photo chosen out of a limit of nine.
		assertTrue(AppRun.screenText(picker).contains("已选择 1/9 张"));
		// a photo taken with the camera joins the chosen one
		gv.getChildAt(0).findViewById(R.id.id_item_imagebtn).performClick();
		Activity camera = AppRun.next(picker);
		Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The picker asks the camera to write to EXTRA_OUTPUT; the test writes the JPEG there
		// itself before returning RESULT_OK.
		File taken = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		taken.getParentFile().mkdirs();
		ImageIO.write(img, "jpg", taken);
		shadowOf(camera).receiveResult(shot, Activity.RESULT_OK, new Intent());
		AppRun.idle();
		Activity send = AppRun.next(picker);
		assertTrue(send instanceof SsqSendMessageActivity);
		((EditText) send.findViewById(R.id.friendcircle_send_et)).setText("春游合影");
		send.findViewById(R.id.btn_send).performClick();
		waitToast("发送成功");
		waitText(feed, "春游合影");
		// The posted grid holds both pictures: the gallery photo and the camera shot.
		assertEquals(2, ((GridView) inRow(feed, "春游合影", R.id.item_friendcircle_main_pic_gridview)).getCount());
	}
}
