package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One-to-one chat (C01-C07) between the app's user parent1 (2003) and teacher2 (2010) on a plain smack connection. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends ChatRun {
	@Test
	public void c01_chatTextAndEmoji() throws Exception {
		Activity main = login("parent1");
		XMPPConnection t = other("2010");
		Message hello = new Message("2003@" + DOMAIN, Message.Type.chat);
		hello.setBody("李小明家长您好");
		t.sendPacket(hello);
		waitShown(main, "李小明家长您好");
		Activity conv = clickRow(main, (ListView) main.findViewById(android.R.id.list), "李小明家长您好");
		assertTrue(conv instanceof ClientMessage_ChatActivity);
		waitShown(conv, "李小明家长您好");
		((EditText) conv.findViewById(R.id.input_sms)).setText("老师好[p/f001.png]");
		conv.findViewById(R.id.send_sms).performClick();
		Message m = received();
		assertEquals("老师好[p/f001.png]", m.getBody());
		assertEquals(2003, Long.parseLong(m.getFrom().substring(0, 4)));
	}
}
