/*
 * Tests one-to-one chat as parent1 (2003) sees it, while the teacher side is driven from a plain
 * smack connection. Every test starts with chatWith, which logs parent1 in, has teacher2 send a
 * text, opens that conversation from the messages list and keeps the main activity in main for
 * later returns. The teacher's connection, the queue of what it receives, the domain and the
 * outage switch come from ChatRun. The tests send text, emoji, photos, voice, video and location
 * from the app and check the received bodies, and they go through message menus, display mode and
 * a server outage with its reconnect and resend. The fake recorders need both real time and looper
 * time to pass, which touch, pass and speak provide.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dranovan.zhxydywx.manager.XmppConnectionManager;
import com.dranovan.zhxydywx.service.IMChatService;
import com.dranovan.zhxydywx.smack.XmppUtil;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One-to-one chat between the app's user parent1 (2003) and teacher2 (2010) on a plain smack connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatRun {
	/**
	 * Set by chatWith so that a test can return to the main screen after leaving the conversation.
	 */
	Activity main;

	/** parent1 logs in, teacher2 writes the text; the chat opened from the messages tab, showing it. */
	Activity chatWith(String text) throws Exception {
		main = login("parent1");
		XMPPConnection t = other("2010");
		// The message is addressed to parent1's id on the chat domain. Its arrival in the messages
		// list is what opens the conversation.
		Message hello = new Message("2003@" + DOMAIN, Message.Type.chat);
		hello.setBody(text);
		t.sendPacket(hello);
		waitShown(main, text);
		// Tapping the row that shows the text should open the chat activity for that sender, where
		// the same text must then be shown.
		Activity conv = clickRow(main, (ListView) main.findViewById(android.R.id.list), text);
		assertTrue(conv instanceof ClientMessage_ChatActivity);
		waitShown(conv, text);
		return conv;
	}

	/** Long-presses the bubble that shows the text and taps the menu entry. */
	static void menu(Activity conv, String text, int entry) {
		View bubble = bubble(conv.getWindow().getDecorView(), text);
		assertTrue("a bubble shows " + text, bubble != null);
		bubble.performLongClick();
		AppRun.idle();
		// The long-press menu is a dialog, so the entry id is looked up on the latest dialog. An
		// idle follows each step, so the menu's work is done before the next assertion.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		AppRun.idle();
	}

	/** The shown message bubble (item_msg) that holds the text. */
	static View bubble(View v, String text) {
		return shown(v, R.id.item_msg, text);
	}

	/** The first shown view with the id whose text holds the given text. */
	static View shown(View v, int id, String text) {
		// An unshown view prunes its whole subtree. An empty search text matches any shown view
		// with the id.
		if (!v.isShown()) return null;
		if (v.getId() == id && rowText(v).contains(text)) return v;
		if (!(v instanceof android.view.ViewGroup)) return null;
		for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
			View b = shown(((android.view.ViewGroup) v).getChildAt(k), id, text);
			if (b != null) return b;
		}
		return null;
	}

	@Test
	public void c01_chatTextAndEmoji() throws Exception {
		Activity conv = chatWith("李小明家长您好");
		EditText input = (EditText) conv.findViewById(R.id.input_sms);
		input.setText("老师好");
		// Selection 3 puts the cursor after the three typed characters, so the face is inserted at
		// the end.
		input.setSelection(3);
		conv.findViewById(R.id.image_face).performClick();
		AppRun.idle();
		GridView faces = (GridView) conv.findViewById(R.id.chart_face_gv);
		assertTrue(faces.isShown());
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		conv.findViewById(R.id.send_sms).performClick();
		Message m = received();
		// The first face tile is sent as the code that follows the typed text.
		assertEquals("老师好[p/f01.png]", m.getBody());
		Message reply = new Message("2003@" + DOMAIN, Message.Type.chat);
		reply.setBody("收到，谢谢");
		other.sendPacket(reply);
		waitShown(conv, "收到，谢谢");
		// The sender address must start with parent1's id.
		assertEquals(2003, Long.parseLong(m.getFrom().substring(0, 4)));
	}

	@Test
	public void c06_messageActions() throws Exception {
		Activity conv = chatWith("请带雨伞");
		menu(conv, "请带雨伞", R.id.rbtn_app_menu_copy);
		ClipboardManager clip = (ClipboardManager) conv.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("请带雨伞", String.valueOf(clip.getText()));
		menu(conv, "请带雨伞", R.id.rbtn_app_menu_sc);
		// A second collect of the same message is refused with a different toast, which is why the
		// entry is tapped twice.
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
		menu(conv, "请带雨伞", R.id.rbtn_app_menu_sc);
		assertEquals("已收藏过，不可以再次收藏", ShadowToast.getTextOfLatestToast());
		menu(conv, "请带雨伞", R.id.rbtn_app_menu_del);
		assertFalse(AppRun.screenText(conv).contains("请带雨伞"));
	}

	@Test
	public void c07_displayMode() throws Exception {
		final Activity conv = chatWith("明天放假");
		conv.findViewById(R.id.chat_set).performClick();
		Activity set = AppRun.next(conv);
		assertTrue(set instanceof MessageChatReadSetActivity);
		set.findViewById(R.id.chat_set_notify).performClick();
		// Choosing the entry closes the settings screen at once. The conversation is then resumed
		// as if that screen had closed above it.
		assertTrue(set.isFinishing());
		AppRun.resume(conv);
		// After the change, the earlier message text is no longer shown in the conversation.
		assertFalse(AppRun.screenText(conv).contains("明天放假"));
	}

	@Test
	public void c02_pictures() throws Exception {
		final Activity conv = chatWith("发张照片看看");
		conv.findViewById(R.id.image_add).performClick();
		conv.findViewById(R.id.tv_camera).performClick();
		Intent camera = shadowOf(conv).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The test writes a 40x30 JPEG to the file named by the camera intent's output URI, as a
		// camera would, before the result is delivered.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra("output")).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(conv).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Message m = received();
		assertTrue(m.getBody(), m.getBody().startsWith("<picture_zhxy>"));
		// The body wraps a Base64 JPEG in picture tags. Decoding it back and checking a width of
		// 40 shows that the photo itself was sent.
		byte[] jpeg = Base64.decode(m.getBody().replace("<picture_zhxy>", "").replace("</picture_zhxy>", ""), Base64.DEFAULT);
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// An empty text matches any shown view with the id, so this waits for the first own
		// picture bubble.
		AppRun.waitFor("the picture bubble", 20, () -> shown(conv.getWindow().getDecorView(), R.id.item_imgview_my, "") != null);
		shown(conv.getWindow().getDecorView(), R.id.item_imgview_my, "").performClick();
		Activity viewer = AppRun.next(conv);
		assertTrue(viewer instanceof ShowBitmapActivity);
		assertTrue(((android.widget.ImageView) viewer.findViewById(R.id.show_bitmap_iv)).getDrawable() != null);
	}

	/** A finger on the view at height y. */
	static void touch(View v, int action, float y) {
		// Down time and event time are both now. x is fixed at 10 and the meta state is 0.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Lets the given real and looper time pass (the recorders count real time). */
	static void pass(int ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Presses the talk button; the microphone's sound goes to the recorder's file. */
	static void speak(Activity conv, View speak) throws Exception {
		touch(speak, MotionEvent.ACTION_DOWN, 10);
		// mFileName is read from the activity after the press, so it names the file the recorder
		// opened. The test writes the microphone's bytes there.
		FileOutputStream mic = new FileOutputStream((String) ReflectionHelpers.getField(conv, "mFileName"));
		mic.write("#!AMR\n-voice-".getBytes("UTF-8"));
		mic.close();
	}

	@Test
	public void c03_voice() throws Exception {
		Activity conv = chatWith("请留言");
		conv.findViewById(R.id.btn_chat_voice).performClick();
		View speak = conv.findViewById(R.id.btn_speak);
		assertTrue(speak.isShown());
		speak(conv, speak);
		// 1300 ms of real and looper time pass, which is long enough for the recording to be sent.
		pass(1300);
		touch(speak, MotionEvent.ACTION_UP, 10);
		Message m = received();
		assertTrue(m.getBody().contains("<voice_time_zhxy>"));
		// The offset 12 is the length of the opening voice tag, so data is the Base64 text between
		// the tags.
		String data = m.getBody().substring(m.getBody().indexOf("<voice_zhxy>") + 12, m.getBody().indexOf("</voice_zhxy>"));
		assertEquals("#!AMR\n-voice-", new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"));
		// too short: nothing is sent
		pass(600);
		speak(conv, speak);
		touch(speak, MotionEvent.ACTION_UP, 10);
		assertEquals("录音时间太短！", ShadowToast.getTextOfLatestToast());
		// the other side's voice note plays
		XmppUtil.sendMessage(other, voiceNote("#!AMR\n-reply-", 2000), "2003", XmppUtil.now(), "3", null);
		// The teacher's 2000 ms note is expected to show as 2'' in its bubble. Playing it must
		// give back the bytes that were sent.
		assertEquals("#!AMR\n-reply-", play(conv, "2''"));
	}

	/** The chat server goes down and comes back: the chat goes on both ways, what failed meanwhile goes after 重发. */
	@Test
	public void c06_chatGoesOnAfterTheServerComesBack() throws Exception {
		Activity conv = chatWith("网络不太好");
		outage(true);
		try {
			// The message is typed only after the app's connection is down, so the send is sure to
			// fail.
			AppRun.waitFor("the app to lose its chat connection", 20, () -> !XmppConnectionManager.getInstance().getConnection().isConnected());
			((EditText) conv.findViewById(R.id.input_sms)).setText("断网时发的");
			conv.findViewById(R.id.send_sms).performClick();
			AppRun.waitFor("the failed send", 20, () -> ShadowToast.showedToast("发送失败，请稍后重试!"));
		} finally {
			// The server comes back even if the test fails, so later tests are not left with a
			// dead chat server.
			outage(false);
		}
		// back on the main screen
		conv.findViewById(R.id.btnBack).performClick();
		AppRun.resume(main);
		// within 30 s the chat service logs in again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Message back = new Message("2003@" + DOMAIN, Message.Type.chat);
		back.setBody("网络恢复了");
		other("2010").sendPacket(back);
		waitShown(main, "网络恢复了");
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification under id 1 must carry the new message's text.
		AppRun.waitFor("the notification", 10, () -> shadowOf(nm).getNotification(1) != null
				&& "网络恢复了".equals(String.valueOf(shadowOf(nm).getNotification(1).extras.get(Notification.EXTRA_TEXT))));
		final Activity again = clickRow(main, (ListView) main.findViewById(android.R.id.list), "网络恢复了");
		waitShown(again, "断网时发的");
		// The failed message's error icon opens a menu. Its resend entry sends the message again.
		shown(again.getWindow().getDecorView(), R.id.imgFailed, "").performClick();
		AppRun.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_app_menu_cf).performClick();
		assertEquals("断网时发的", received().getBody());
		// The message counts as sent once neither the progress bar nor the error icon is shown in
		// the conversation.
		AppRun.waitFor("the message marked sent", 30, () -> shown(again.getWindow().getDecorView(), R.id.progressBarLoad, "") == null
				&& shown(again.getWindow().getDecorView(), R.id.imgFailed, "") == null);
		// The remaining received messages are drained to check that the resend went out only once.
		for (Message m = got.poll(); m != null; m = got.poll()) assertFalse("sent twice", "断网时发的".equals(m.getBody()));
		// logging out ends the chat session at once
		Activity set = SettingsJobsTest.click(SettingsJobsTest.meTab(main), R.id.llyt_set);
		long start = System.currentTimeMillis();
		set.findViewById(R.id.tv_exit_app).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_menu_qh).performClick();
		Intent stop = shadowOf(main.getApplication()).getNextStoppedService();
		while (!stop.getComponent().getClassName().equals(IMChatService.class.getName())) stop = shadowOf(main.getApplication()).getNextStoppedService();
		chat.destroy();
		chat = null;
		// The whole logout, from the exit tap to the chat service being destroyed, must take under
		// 5 s, and the connection must be closed by then.
		assertTrue(System.currentTimeMillis() - start < 5000);
		assertFalse(XmppConnectionManager.getInstance().getConnection().isConnected());
	}

	@Test
	public void c04_video() throws Exception {
		Activity conv = chatWith("拍段视频");
		conv.findViewById(R.id.image_add).performClick();
		conv.findViewById(R.id.tv_video).performClick();
		Intent start = shadowOf(conv).getNextStartedActivityForResult().intent;
		Activity rec = AppRun.start(start);
		assertTrue(rec instanceof ClientMessage_ChatSendVideoActivity);
		View shoot = rec.findViewById(R.id.shoot_button);
		touch(shoot, MotionEvent.ACTION_DOWN, 10);
		// the camera: what it films goes to the recorder's file
		java.io.File file = ((com.dranovan.zhxydywx.view.ChatMovieRecorderView) rec.findViewById(R.id.movieRecorderView)).getmVecordFile();
		FileOutputStream cam = new FileOutputStream(file);
		cam.write("-video-".getBytes("UTF-8"));
		cam.close();
		// 2300 ms of real and looper time pass before release, so the clip is taken as recorded
		// and the recorder finishes with a result.
		pass(2300);
		touch(shoot, MotionEvent.ACTION_UP, 10);
		AppRun.idle();
		assertTrue(rec.isFinishing());
		// The recorder's own result code and intent are passed back to the conversation, as the
		// platform would on its return.
		shadowOf(conv).receiveResult(start, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
		Message m = received();
		assertTrue(m.getBody().startsWith("<video_zhxy>"));
		assertEquals("-video-", new String(Base64.decode(m.getBody().replace("<video_zhxy>", "").replace("</video_zhxy>", ""), Base64.DEFAULT), "UTF-8"));
	}

	/** The device's geocoder service: every point lies in one known place. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "南京市鼓楼区中山路");
			a.setFeatureName("实验小学");
			a.setLatitude(lat);
			a.setLongitude(lng);
			// The address keeps the queried latitude and longitude, so the coordinates reach the
			// sent message.
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void c05_location() throws Exception {
		final Activity conv = chatWith("你在哪");
		LocationManager lm = (LocationManager) conv.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled and given a fixed fix at 32.05, 118.78 before the location screen opens,
		// so the picker finds a location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(32.05);
		here.setLongitude(118.78);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		conv.findViewById(R.id.image_add).performClick();
		conv.findViewById(R.id.tv_location).performClick();
		Intent start = shadowOf(conv).getNextStartedActivityForResult().intent;
		final Activity pick = AppRun.start(start);
		waitShown(pick, "南京市鼓楼区中山路");
		pick.findViewById(R.id.sendlocation_submit).performClick();
		// Submit finishes the picker with a result. That result is then passed to the conversation
		// by hand.
		AppRun.waitFor("the location to be picked", 20, () -> pick.isFinishing());
		shadowOf(conv).receiveResult(start, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		Message m = received();
		// The body holds the geocoded address line, then the latitude and longitude joined by a
		// comma.
		assertTrue(m.getBody().startsWith("<location_zhxy><locationaddress_zhxy>南京市鼓楼区中山路<>32.05,118.78</locationaddress_zhxy>"));
	}
}
