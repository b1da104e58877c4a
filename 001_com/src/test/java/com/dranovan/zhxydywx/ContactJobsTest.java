/*
 * Robolectric tests that drive the contacts tab, friend requests and sharing into the app through
 * its real screens. Each job logs in through the MessageJobsTest helpers and steps from one
 * activity to the next with AppRun, polling until the screen or server catches up. Results are
 * checked on screen and in the stub backend's Store, which server, friends and headImg reach by
 * reflection while holding the Store's own lock. contacts, newFriends and found must be called in
 * that order, since each opens the screen the next one works on.
 */
package com.dranovan.zhxydywx;

import static com.dranovan.zhxydywx.MessageJobsTest.confirm;
import static com.dranovan.zhxydywx.MessageJobsTest.login;
import static com.dranovan.zhxydywx.MessageJobsTest.press;
import static com.dranovan.zhxydywx.MessageJobsTest.tapRow;
import static com.dranovan.zhxydywx.MessageJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dranovan.zhxydywx.adapter.bean.Contact;

/**
 * Jobs of the contacts tab and sharing into the app: each from the launcher, logged in through the
 * login screen, against the stub backend (seed: parent2 2004 is a parent in teacher1's class 2001 and teacher2's
 * 2010; teacher2 lets anyone add him, teacher3 2011 refuses everyone; parent2 has asked teacher1 to be friends).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/** The contacts tab, loaded from the server. */
	private static Activity contacts(String user) {
		Activity main = login(user);
		main.findViewById(R.id.main_tab_address).performClick();
		// The 王芳 row appearing is taken as the sign that the contact list has come back from the
		// server.
		MessageJobsTest.waitRow(contactList(main), "王芳");
		return main;
	}

	/** Taps the relationship tab of the contacts list that shows the label. */
	private static void tab(AbsListView list, String label) {
		// Only the rows currently laid out as children are searched. A match must have an id and a
		// click listener, so a plain label showing the same text is skipped. idle lets the tab
		// switch finish before the caller reads the list.
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = MessageJobsTest.find(list.getChildAt(i), label);
			if (t != null && t.getId() != View.NO_ID && t.hasOnClickListeners()) {
				t.performClick();
				AppRun.idle();
				return;
			}
		}
		throw new AssertionError("no tab " + label);
	}

	private static AbsListView contactList(Activity main) {
		return (AbsListView) main.findViewById(R.id.lv_contacts);
	}

	/** The "new friends" screen: requests to me, and search by phone number. */
	private static Activity newFriends(Activity main) {
		// The 新的好友 row is tapped like a contact, and AppRun.next returns the activity that main
		// started in response.
		tapRow(contactList(main), "新的好友", false);
		Activity add = AppRun.next(main);
		assertTrue(add instanceof ClientContactAddActivity);
		return add;
	}

	/** Waits until the requests to me are loaded (the screen shows a progress dialog meanwhile). */
	private static void loaded() {
		AppRun.waitFor("the requests loaded", 10, new Callable<Boolean>() {
			public Boolean call() {
				// Done once the newest dialog, taken to be the screen's progress dialog, is no
				// longer showing.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Searches a phone number on the "new friends" screen and opens the person found with its 添加. */
	private static Activity found(Activity add, String phone, String name) {
		// Waiting for the requests first keeps the search from running while the progress dialog
		// still covers the screen.
		loaded();
		EditText keyword = (EditText) add.findViewById(R.id.txtKeyword);
		keyword.requestFocus();
		// Focus is set both on the view and in the activity's shadow, so the activity reports the
		// field as focused, as it would after a real tap.
		shadowOf(add).setCurrentFocus(keyword);
		keyword.setText(phone);
		add.findViewById(R.id.imgBtnSearch).performClick();
		waitText(add, name);
		// Presses the 添加 button (btnTJ) inside the result row that shows the name, not the row
		// itself.
		press(MessageJobsTest.rowView(add.findViewById(R.id.lvContacts), name, R.id.btnTJ));
		Activity info = AppRun.next(add);
		assertTrue(info instanceof ClientContactAddInfoActivity);
		return info;
	}

	private static void waitToast(final String text) {
		// The description is built once, so "last" shows the toast that was current when the wait
		// began, not when it timed out.
		AppRun.waitFor("toast '" + text + "' (last: " + ShadowToast.getTextOfLatestToast() + ")", 10, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** Reads, under the stub backend's lock, a list the backend's Store keeps (friends as "small-big", requests). */
	@SuppressWarnings("unchecked")
	private static <T> T server(String list, Callback<T> read) {
		try {
			// Store is looked up through the system class loader and its instance is fetched
			// through the static get(). The field may be private, hence setAccessible.
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Store");
			Object st = c.getMethod("get").invoke(null);
			Field f = c.getDeclaredField(list);
			f.setAccessible(true);
			// The callback runs inside the lock, so a read-modify step such as friends(pair, true)
			// cannot interleave with backend threads holding the same monitor.
			synchronized (st) {
				return read.on((List<Object>) f.get(st));
			}
		} catch (ReflectiveOperationException e) {
			// Reflection failures become unchecked, so callers need no throws clause and the test
			// still fails.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs on the Store's live list while the lock is held; its result becomes server's return
	 * value.
	 */
	private interface Callback<T> {
		T on(List<Object> list);
	}

	/**
	 * The pair is a "small-big" id string such as "2003-2010". With add, the pair is inserted only
	 * if absent, so the list never gets a duplicate. The return value is membership after the
	 * step, so add=true always yields true.
	 */
	private static boolean friends(final String pair, final boolean add) {
		return server("friends", new Callback<Boolean>() {
			public Boolean on(List<Object> friends) {
				if (add && !friends.contains(pair)) friends.add(pair);
				return friends.contains(pair);
			}
		});
	}

	private static boolean friends(String pair) {
		return friends(pair, false);
	}

	/**
	 * Polls until the pair's presence at the server equals want, e.g. want=false after a removal.
	 */
	private static void waitFriends(final String pair, final boolean want) {
		AppRun.waitFor("friendship " + pair + " " + want + " at the server", 10, new Callable<Boolean>() {
			public Boolean call() {
				return friends(pair) == want;
			}
		});
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void k01_addressBookFromServer() {
		Activity main = contacts("parent2");
		AbsListView lv = contactList(main);
		assertTrue(MessageJobsTest.row(lv, "陈刚") >= 0);
		// a parent's tabs: friends, teachers, parents
		assertTrue(MessageJobsTest.row(lv, "好友") >= 0 && MessageJobsTest.row(lv, "老师") >= 0 && MessageJobsTest.row(lv, "家长") >= 0);
		tapRow(lv, "王芳", false);
		Activity profile = AppRun.next(main);
		assertTrue(profile instanceof ClientContactProfileActivity);
		waitText(profile, "教语文");
	}

	@Test
	public void k02_searchContacts() {
		Activity main = contacts("parent2");
		AbsListView lv = contactList(main);
		for (int i = 0; i < lv.getCount(); i++) {
			// Each row whose Contact has user ID "F" is clicked; the search dialog it opens is
			// then the latest dialog.
			if ("F".equals(((Contact) lv.getItemAtPosition(i)).getUserID())) lv.performItemClick(null, i, i);
		}
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.edit_searchinfo)).setText("陈");
		AbsListView hits = (AbsListView) search.findViewById(R.id.lv_contacts);
		// idle lets the filter typed above run before the hits are counted. "陈" must match exactly
		// one contact, whose profile carries userid 2010.
		AppRun.idle();
		assertEquals(1, hits.getCount());
		hits.performItemClick(hits.getChildAt(0), 0, 0);
		Activity profile = AppRun.next(main);
		assertTrue(profile instanceof ClientContactProfileActivity);
		assertEquals("2010", profile.getIntent().getStringExtra("userid"));
		waitText(profile, "陈刚");
	}

	@Test
	public void k03_profileCallAndMessage() {
		Activity main = contacts("parent2");
		tapRow(contactList(main), "王芳", false);
		final Activity profile = AppRun.next(main);
		// The profile fills in asynchronously, so the phone row is awaited before tapping the
		// number.
		AppRun.waitFor("the phone row", 10, new Callable<Boolean>() {
			public Boolean call() {
				return profile.findViewById(R.id.llyt_mobile).isShown();
			}
		});
		profile.findViewById(R.id.tv_phone).performClick();
		Intent dial = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		profile.findViewById(R.id.rbtn_sendmsg).performClick();
		Intent chat = shadowOf(profile).getNextStartedActivity();
		assertEquals(ClientMessage_ChatActivity.class.getName(), chat.getComponent().getClassName());
		// senderid is 2001, teacher1's id in the seed, taken from the profile of 王芳.
		assertEquals("2001", chat.getStringExtra("senderid"));
	}

	@Test
	public void k03_removeFriend() {
		// The friendship is put straight into the Store before login, so parent1's 好友 tab already
		// lists 陈刚 when it loads.
		friends("2003-2010", true);
		Activity main = login("parent1");
		main.findViewById(R.id.main_tab_address).performClick();
		MessageJobsTest.waitRow(contactList(main), "王芳");
		tab(contactList(main), "好友");
		MessageJobsTest.waitRow(contactList(main), "陈刚");
		tapRow(contactList(main), "陈刚", false);
		final Activity profile = AppRun.next(main);
		AppRun.waitFor("the remove-friend row", 10, new Callable<Boolean>() {
			public Boolean call() {
				return profile.findViewById(R.id.rlyt_todel).isShown();
			}
		});
		profile.findViewById(R.id.rlyt_todel).performClick();
		confirm();
		// The server must drop the pair before the success toast is awaited.
		waitFriends("2003-2010", false);
		waitToast("成功解除关系");
	}

	@Test
	public void k04_findByPhoneAndAsk() {
		Activity info = found(newFriends(contacts("parent1")), "13800000004", "陈刚");
		((EditText) info.findViewById(R.id.txtValue)).setText("我是李小明的家长");
		press(info.findViewById(R.id.rbtn_addfriend1));
		waitToast("成功添加好友！");
		// teacher2 lets anyone add him, so the request becomes a friendship at once, with no
		// approval step.
		assertTrue(friends("2003-2010"));
	}

	/** The found person's head, from a server that answers only once the test lets it: both screens show while it loads. */
	@Test
	public void k04_headsLoadBehindTheShownScreens() throws Exception {
		final java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// The 13-pixel width marks the image served here, so width checks can tell it from any
		// other head.
		Bitmap.createBitmap(13, 13, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final java.util.concurrent.CountDownLatch let = new java.util.concurrent.CountDownLatch(1);
		final java.util.concurrent.atomic.AtomicBoolean waited = new java.util.concurrent.atomic.AtomicBoolean();
		// Port 0 lets the system pick a free port. The cached pool keeps held requests from
		// blocking later ones.
		com.sun.net.httpserver.HttpServer heads = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		heads.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		heads.createContext("/", ex -> {
			try {
				// Each request is held until the test releases the latch. If that takes longer
				// than 10 seconds, waited records it.
				if (!let.await(10, java.util.concurrent.TimeUnit.SECONDS)) waited.set(true);
			} catch (InterruptedException e) {
				throw new java.io.IOException(e);
			}
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		heads.start();
		// A null url only reads, so the current head address is saved here and restored in
		// finally.
		Object was = headImg(2010L, null);
		try {
			final Activity add = newFriends(contacts("parent1"));
			// The address is switched after the new-friends screen opens but before searching, so
			// the search result carries it.
			headImg(2010L, "http://127.0.0.1:" + heads.getAddress().getPort() + "/2010.png");
			final Activity info = found(add, "13800000004", "陈刚");
			// Released only after found has returned. If either screen had blocked on the image,
			// found would have stalled until the 10-second hold ran out, and waited would be true.
			let.countDown();
			AppRun.waitFor("the head on the row and on the card", 10, new Callable<Boolean>() {
				public Boolean call() {
					return width(MessageJobsTest.rowView(add.findViewById(R.id.lvContacts), "陈刚", R.id.icon)) == 13
							&& width(info.findViewById(R.id.imgHead)) == 13;
				}
			});
			assertFalse("a screen waited for the head", waited.get());
		} finally {
			headImg(2010L, was);
			heads.stop(0);
		}
	}

	/**
	 * Yields 0 when the ImageView has no drawable, one that is not a BitmapDrawable, or no bitmap.
	 */
	private static int width(View v) {
		android.graphics.drawable.Drawable d = ((android.widget.ImageView) v).getDrawable();
		Bitmap b = d instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) d).getBitmap() : null;
		return b == null ? 0 : b.getWidth();
	}

	/** Sets, under the stub backend's lock, the head image address of an identity (null reads it); returns the one it had. */
	private static Object headImg(Long id, Object url) throws ReflectiveOperationException {
		Class<?> c = ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Store");
		Object st = c.getMethod("get").invoke(null);
		synchronized (st) {
			// Identities are keyed by Long id and expose public fields, so getField works here
			// without setAccessible.
			Object identity = ((Map<?, ?>) c.getField("identities").get(st)).get(id);
			Field head = identity.getClass().getField("headImg");
			Object was = head.get(identity);
			if (url != null) head.set(identity, url);
			return was;
		}
	}

	@Test
	public void k04_refusedAndOverLongGreeting() {
		Activity info = found(newFriends(contacts("parent2")), "13800000008", "孙丽");
		((EditText) info.findViewById(R.id.txtValue)).setText("123456789012345678901234567890123456789012345678901");
		press(info.findViewById(R.id.rbtn_addfriend1));
		assertTrue(ShadowToast.showedToast("验证信息的长度应为0到50之间！"));
		((EditText) info.findViewById(R.id.txtValue)).setText("你好");
		press(info.findViewById(R.id.rbtn_addfriend1));
		// 你好 passes the length check; teacher3 refuses everyone, so pair 2004-2011 must stay
		// absent.
		waitToast("该用户拒绝任何人添加好友！");
		assertFalse(friends("2004-2011"));
	}

	@Test
	public void k05_declineRequest() {
		Activity main = login("teacher1");
		main.findViewById(R.id.main_tab_address).performClick();
		Activity add = newFriends(main);
		waitText(add, "赵小红家长");
		// the request's card offers both answers
		tapRow((AbsListView) add.findViewById(R.id.lvContacts), "赵小红家长", false);
		Activity card = AppRun.next(add);
		// On a request's card, both buttons are shown and the second reads 拒绝; the job backs out
		// and declines from the list row's btnJJ instead.
		assertTrue(card.findViewById(R.id.rbtn_addfriend1).isShown() && card.findViewById(R.id.rbtn_addfriend2).isShown());
		assertEquals("拒绝", ((TextView) card.findViewById(R.id.rbtn_addfriend2)).getText().toString());
		press(card.findViewById(R.id.btnBack));
		press(MessageJobsTest.rowView(add.findViewById(R.id.lvContacts), "赵小红家长", R.id.btnJJ));
		waitToast("已拒绝好友请求");
		assertEquals("declined at the server", Integer.valueOf(2), server("requests", new Callback<Object>() {
			@SuppressWarnings("unchecked")
			public Object on(List<Object> requests) {
				for (Object q : requests) {
					Map<String, Object> r = (Map<String, Object>) q;
					// The ids are compared as Long literals; an Integer would never equal the
					// stored values.
					if (r.get("from").equals(2004L) && r.get("to").equals(2001L)) return r.get("status");
				}
				return null;
			}
		}));
		assertFalse(friends("2001-2004"));
		// reopened, the answered request is not offered again
		Activity again = newFriends(main);
		// The reopened screen is read only after its progress dialog closes, so the missing row is
		// not just unloaded.
		loaded();
		assertTrue(MessageJobsTest.row((AbsListView) again.findViewById(R.id.lvContacts), "赵小红家长") < 0);
	}

	@Test
	public void e01_shareTextIntoChat() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "E01分享的一句话");
		// Plain shared text must appear verbatim in the chat it opens.
		waitText(shareToTeacher(send), "E01分享的一句话");
	}

	@Test
	public void e01_notLoggedInSharesAfterLogin() {
		AppRun.backend();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, "E01登录后分享");
		send.setClassName(RuntimeEnvironment.getApplication(), ShareActivity.class.getName());
		// No login precedes this share, so ShareActivity hands over to the login screen.
		Activity share = AppRun.start(send);
		Activity login = AppRun.next(share);
		assertTrue(login instanceof ClientLoginActivity);
		((EditText) login.findViewById(R.id.username)).setText("parent2");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// After login, ShareActivity must be started again, still carrying the shared text. This
		// wait allows 20 rather than 10 because login comes first.
		Activity again = AppRun.waitNext(login, 20);
		assertTrue(again instanceof ShareActivity);
		assertTrue(again.getIntent().getStringExtra(Intent.EXTRA_TEXT).contains("E01登录后分享"));
		MessageJobsTest.waitRow((AbsListView) again.findViewById(R.id.lv_contacts), "王芳");
	}

	/** Shares the intent from another app, to 王芳, and returns the chat it opens. */
	private static Activity shareToTeacher(Intent send) {
		Activity main = login("parent2");
		// Resolving within the app's own package finds whichever activity declares a filter for
		// this intent, as another app's share would. The test then asserts that it is
		// ShareActivity.
		send.setPackage(main.getPackageName());
		send.setClassName(main, main.getPackageManager().resolveActivity(send, 0).activityInfo.name);
		Activity share = AppRun.start(send);
		assertTrue(share instanceof ShareActivity);
		MessageJobsTest.waitRow((AbsListView) share.findViewById(R.id.lv_contacts), "王芳");
		tapRow((AbsListView) share.findViewById(R.id.lv_contacts), "王芳", false);
		// Choosing a recipient brings up a confirmation; only after it is confirmed does the chat
		// open.
		confirm();
		Activity chat = AppRun.next(share);
		assertTrue(chat instanceof ClientMessage_ChatActivity);
		return chat;
	}

	@Test
	public void e01_sharePictureAndLink() throws Exception {
		// An 8×8 PNG is written to external storage and shared by file URI, as a gallery app
		// would.
		File pic = new File(Environment.getExternalStorageDirectory(), "E01.png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pic));
		final Activity chat = shareToTeacher(send);
		AppRun.waitFor("the shared picture in the chat", 10, new Callable<Boolean>() {
			public Boolean call() {
				View iv = chat.findViewById(R.id.item_imgview_my);
				return iv != null && iv.isShown();
			}
		});
		// a link, as app 2 shares it: JSON of type 3
		Intent link = new Intent(Intent.ACTION_SEND);
		link.setType("text/plain");
		link.putExtra(Intent.EXTRA_TEXT, "{\"type\":\"3\",\"message\":\"E01校园新闻\",\"weburl\":\"http://news.school.example/1\"}");
		// The link share is sent straight to ShareActivity from the open chat; the chat it leads
		// to must show the JSON's message text.
		link.setClassName(chat, ShareActivity.class.getName());
		Activity share = AppRun.start(link);
		MessageJobsTest.waitRow((AbsListView) share.findViewById(R.id.lv_contacts), "王芳");
		tapRow((AbsListView) share.findViewById(R.id.lv_contacts), "王芳", false);
		confirm();
		waitText(AppRun.next(share), "E01校园新闻");
	}
}
