package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One-to-one chat (C01-C07) between the app's user parent1 (2003) and teacher2 (2010) on a plain smack connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatRun {
	/** parent1 logs in, teacher2 writes the text; the chat opened from the messages tab, showing it. */
	Activity chatWith(String text) throws Exception {
		Activity main = login("parent1");
		XMPPConnection t = other("2010");
		Message hello = new Message("2003@" + DOMAIN, Message.Type.chat);
		hello.setBody(text);
		t.sendPacket(hello);
		waitShown(main, text);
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
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		AppRun.idle();
	}

	/** The shown message bubble (item_msg) that holds the text. */
	static View bubble(View v, String text) {
		return shown(v, R.id.item_msg, text);
	}

	/** The first shown view with the id whose text holds the given text. */
	static View shown(View v, int id, String text) {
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
		((EditText) conv.findViewById(R.id.input_sms)).setText("老师好[p/f001.png]");
		conv.findViewById(R.id.send_sms).performClick();
		Message m = received();
		assertEquals("老师好[p/f001.png]", m.getBody());
		assertEquals(2003, Long.parseLong(m.getFrom().substring(0, 4)));
	}

	@Test
	public void c06_messageActions() throws Exception {
		Activity conv = chatWith("请带雨伞");
		menu(conv, "请带雨伞", R.id.rbtn_app_menu_copy);
		ClipboardManager clip = (ClipboardManager) conv.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("请带雨伞", String.valueOf(clip.getText()));
		menu(conv, "请带雨伞", R.id.rbtn_app_menu_sc);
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
		assertTrue(set.isFinishing());
		android.app.Instrumentation back = new android.app.Instrumentation();
		back.callActivityOnPause(conv);
		back.callActivityOnResume(conv);
		AppRun.idle();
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
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra("output")).getPath());
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(conv).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Message m = received();
		assertTrue(m.getBody().startsWith("<picture_zhxy>"));
		byte[] jpeg = Base64.decode(m.getBody().replace("<picture_zhxy>", "").replace("</picture_zhxy>", ""), Base64.DEFAULT);
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		AppRun.waitFor("the picture bubble", 20, () -> shown(conv.getWindow().getDecorView(), R.id.item_imgview_my, "") != null);
		shown(conv.getWindow().getDecorView(), R.id.item_imgview_my, "").performClick();
		Activity viewer = AppRun.next(conv);
		assertTrue(viewer instanceof ShowBitmapActivity);
		assertTrue(((android.widget.ImageView) viewer.findViewById(R.id.show_bitmap_iv)).getDrawable() != null);
	}
}
