/*
 * Robolectric tests of the group-chat screens. The app is logged in as teacher2, while the other
 * member is a separate smack connection opened through ChatRun.other. Every packet that connection
 * receives is queued in all, and next() drains the queue until a packet with the wanted text turns
 * up. invitedGroup builds a room from the other side and waits until the app's database knows it.
 * The static helpers walk contacts tab, group list, create screen and group menu, and the tests
 * chain them.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.dranovan.zhxydywx.bll.Message_GroupBll;
import com.dranovan.zhxydywx.bll.UserGroupBll;
import com.dranovan.zhxydywx.groupActivity.ClientGroupCreateActivity;
import com.dranovan.zhxydywx.groupActivity.ClientGroupMainActivity;
import com.dranovan.zhxydywx.groupActivity.ClientGroupListActivity;
import com.dranovan.zhxydywx.smack.XmppUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Group chats: the app's user teacher2 (2010), the other member parent1 (2003) on a plain smack connection. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest extends ChatRun {
	/**
	 * Filled from smack's listener thread and drained by the test thread, so it has to be a
	 * thread-safe queue.
	 */
	final BlockingQueue<Packet> all = new LinkedBlockingQueue<Packet>();

	@Override
	XMPPConnection other(String identity) throws Exception {
		XMPPConnection c = super.other(identity);
		// The listener is added with no filter, so every packet the other side receives is queued.
		c.addPacketListener(new PacketListener() {
			public void processPacket(Packet p) {
				all.add(p);
			}
		}, null);
		return c;
	}

	/** Next packet the other side receives that holds the text. */
	Packet next(String what, final String contains) {
		final Packet[] m = new Packet[1];
		AppRun.waitFor(what + " to the other side", 30, () -> {
			// Packets polled before the match are dropped. The one-element array gives the lambda
			// a slot it can write into.
			for (Packet p = all.poll(); p != null && m[0] == null; p = all.poll()) if (p.toXML().contains(contains)) m[0] = p;
			return m[0] != null;
		});
		return m[0];
	}

	/** Contacts tab -> 群聊 row: the group list. */
	static Activity groupList(Activity main) {
		main.findViewById(R.id.main_tab_address).performClick();
		AppRun.idle();
		waitShown(main, "群聊");
		// Reached from the contacts list's 群聊 row, after waiting for that row to be drawn.
		Activity list = clickRow(main, (ListView) main.findViewById(R.id.lv_contacts), "群聊");
		assertTrue(list instanceof ClientGroupListActivity);
		return list;
	}

	/** Group list -> "+" -> pick 李小明家长, name the group, submit: the new group's chat screen. */
	static Activity createGroup(Activity main, String name) {
		Activity list = groupList(main);
		list.findViewById(R.id.btnRelAdd).performClick();
		Activity create = AppRun.next(list);
		assertTrue(create instanceof ClientGroupCreateActivity);
		waitShown(create, "李小明家长");
		ListView lv = (ListView) create.findViewById(R.id.lv_contacts);
		for (int k = 0; k < lv.getChildCount(); k++) {
			// Only the rows drawn right now are searched. The row that contains 李小明家长 gets its
			// checkbox ticked.
			if (rowText(lv.getChildAt(k)).contains("李小明家长")) ((CheckBox) lv.getChildAt(k).findViewById(R.id.item_creategroup_cb)).setChecked(true);
		}
		((EditText) create.findViewById(R.id.creategroup_tv)).setText(name);
		create.findViewById(R.id.creategroup_btn).performClick();
		// Creating a group goes over the network, so up to 20 seconds are allowed for the chat
		// screen.
		Activity group = AppRun.waitNext(create, 20);
		assertTrue(group instanceof ClientMessage_GroupChatActivity);
		return group;
	}

	@Test
	public void b19_createGroupNeedsMembersAndName() throws Exception {
		Activity main = login("teacher2");
		Activity list = groupList(main);
		list.findViewById(R.id.btnRelAdd).performClick();
		Activity create = AppRun.next(list);
		waitShown(create, "李小明家长");
		// With nothing ticked the submit stops at the member check. Once the last drawn row is
		// ticked, it stops at the missing name, and neither stop starts an activity.
		create.findViewById(R.id.creategroup_btn).performClick();
		assertEquals("请选择至少一个好友！", ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) create.findViewById(R.id.lv_contacts);
		((CheckBox) lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.item_creategroup_cb)).setChecked(true);
		create.findViewById(R.id.creategroup_btn).performClick();
		assertEquals("请输入群组名称！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(create).getNextStartedActivity());
	}

	/** The group chat's header button: the group menu. */
	static Activity groupMenu(Activity group) {
		group.findViewById(R.id.btnRelgroupmember).performClick();
		Activity menu = AppRun.next(group);
		assertTrue(menu instanceof ClientMainAddSetActivity);
		return menu;
	}

	/** parent1 makes a room on its own connection and invites teacher2 into it. */
	MultiUserChat invitedGroup(XMPPConnection p, final String id, String name) throws Exception {
		// The room's address is id@conference plus DOMAIN. The empty submitted form follows the
		// XEP-0045 flow for an instant room, so the room opens with the default settings.
		MultiUserChat room = new MultiUserChat(p, id + "@conference." + DOMAIN);
		room.create("2003");
		room.sendConfigurationForm(new org.jivesoftware.smackx.Form(org.jivesoftware.smackx.Form.TYPE_SUBMIT));
		room.grantMembership("2010@" + DOMAIN);
		room.invite("2010@" + DOMAIN, name);
		final UserGroupBll groups = new UserGroupBll(RuntimeEnvironment.getApplication());
		// Done once the app's UserGroupBll returns a non-empty name for type 5 and this room id.
		AppRun.waitFor("the invitation to reach the app", 20, () -> groups.getNameByTypeAndId(5, id).length() > 0);
		return room;
	}

	@Test
	public void b19_createGroup() throws Exception {
		Activity main = login("teacher2");
		other("2003");
		createGroup(main, "家校群");
		Packet invite = next("invitation", "invite");
		// The app names the rooms it creates with the prefix oproom-2010-, after its user's id.
		assertTrue(invite.getFrom().startsWith("oproom-2010-"));
		assertTrue(invite.toXML().contains("家校群"));
	}

	@Test
	public void g01_b17_groupChat() throws Exception {
		Activity main = login("teacher2");
		XMPPConnection p = other("2003");
		MultiUserChat room = invitedGroup(p, "oproom-2003-g01", "一年级家长群");
		Activity list = groupList(main);
		waitShown(list, "一年级家长群");
		Activity group = clickRow(list, (ListView) list.findViewById(R.id.groupchat_lv), "一年级家长群");
		assertTrue(group instanceof ClientMessage_GroupChatActivity);
		Message hi = room.createMessage();
		hi.setBody("大家好");
		room.sendMessage(hi);
		waitShown(group, "大家好");
		// the member's head picture (the backend's 2003.png is #CC6633) replaces the placeholder
		final ImageView head = (ImageView) MessageJobsTest.rowView(group.getWindow().getDecorView(), "大家好", R.id.imgFriendHead);
		// The decoded bitmap's colour at (1, 1) must match the backend's picture for 2003, not the
		// placeholder.
		AppRun.waitFor("the member's head", 20, () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFCC6633);
		((EditText) group.findViewById(R.id.input_sms)).setText("欢迎各位家长");
		group.findViewById(R.id.send_sms).performClick();
		Message m = (Message) next("group message", "欢迎各位家长");
		assertEquals(Message.Type.groupchat, m.getType());
		// a member's voice note plays
		XmppUtil.sendGroupMessage(room, voiceNote("#!AMR\n-group-", 3000), "oproom-2003-g01", XmppUtil.now(), "3", null);
		assertEquals("#!AMR\n-group-", play(group, "3''"));
	}

	@Test
	public void g02_leaveGroup() throws Exception {
		Activity main = login("teacher2");
		XMPPConnection p = other("2003");
		invitedGroup(p, "oproom-2003-g02", "要退出的群");
		Activity list = groupList(main);
		waitShown(list, "要退出的群");
		Activity menu = groupMenu(clickRow(list, (ListView) list.findViewById(R.id.groupchat_lv), "要退出的群"));
		// A member who did not create the room sees only the leave entry, not the dissolve entry.
		assertEquals(View.GONE, menu.findViewById(R.id.linelayout_main_add_jsq).getVisibility());
		menu.findViewById(R.id.linelayout_main_add_lkq).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The menu finishes once leaving is done. The other side then sees teacher2's unavailable
		// presence.
		AppRun.waitFor("the leave to end", 20, () -> menu.isFinishing());
		assertTrue(ShadowToast.showedToast("已退出群组"));
		next("member leaving", "unavailable");
	}

	@Test
	public void g02_dissolveOwnGroup() throws Exception {
		Activity main = login("teacher2");
		other("2003");
		final Activity menu = groupMenu(createGroup(main, "解散群"));
		// The creator sees the dissolve entry and not the leave entry. Dissolving reaches the
		// other side as a destroy.
		assertEquals(View.GONE, menu.findViewById(R.id.linelayout_main_add_lkq).getVisibility());
		menu.findViewById(R.id.linelayout_main_add_jsq).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor("the dissolve to end", 20, () -> menu.isFinishing());
		assertTrue(ShadowToast.showedToast("已解散群组"));
		next("the room's end", "destroy");
	}

	@Test
	public void b20_b21_membersAndRemove() throws Exception {
		Activity main = login("teacher2");
		other("2003");
		Activity menu = groupMenu(createGroup(main, "踢人群"));
		menu.findViewById(R.id.linelayout_main_add_qcyck).performClick();
		Activity members = AppRun.next(menu);
		waitShown(members, "踢人群(2)");
		waitShown(members, "李小明");
		// The delete button is pressed before picking 李小明 and once more after, and the header
		// count falls from 2 to 1.
		members.findViewById(R.id.groupchat_member_delete).performClick();
		GridView grid = (GridView) members.findViewById(R.id.groupchat_member_gridview);
		for (int k = 0; k < grid.getChildCount(); k++) {
			if (rowText(grid.getChildAt(k)).contains("李小明")) grid.performItemClick(grid.getChildAt(k), k, k);
		}
		members.findViewById(R.id.groupchat_member_delete).performClick();
		waitShown(members, "踢人群(1)");
		assertTrue(ShadowToast.showedToast("成员踢出成功"));
		// In XEP-0045, status 307 marks an occupant who was kicked.
		next("removal", "307");
	}

	/** parent1 writes in the room; waits until the app has stored it. */
	void write(MultiUserChat room, final String groupid, String text) throws Exception {
		final Message m = room.createMessage();
		m.setBody(text);
		room.sendMessage(m);
		final Message_GroupBll stored = new Message_GroupBll(RuntimeEnvironment.getApplication());
		// Waiting for the stored packet id makes sure the app has handled the message before
		// anything is checked.
		AppRun.waitFor("the group message to be stored", 20, () -> stored.isHaveChatID(groupid, m.getPacketID()));
	}

	@Test
	public void b22_groupNotificationSwitch() throws Exception {
		Activity main = login("teacher2");
		XMPPConnection p = other("2003");
		MultiUserChat room = invitedGroup(p, "oproom-2003-b22", "通知开关群");
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		write(room, "oproom-2003-b22", "第一条");
		// The first message, with notifications on, gives exactly one notification. cancelAll
		// clears it so the second check starts from zero.
		AppRun.waitFor("a notification", 10, () -> shadowOf(nm).size() == 1);
		nm.cancelAll();
		Activity list = groupList(main);
		Activity menu = groupMenu(clickRow(list, (ListView) list.findViewById(R.id.groupchat_lv), "通知开关群"));
		menu.findViewById(R.id.linelayout_main_add_qxxsz).performClick();
		Activity set = AppRun.next(menu);
		waitShown(set, "通知开关群");
		ToggleButton on = (ToggleButton) set.findViewById(R.id.item_group_chat_togbtn);
		assertTrue(on.isChecked());
		on.performClick();
		assertFalse(on.isChecked());
		write(room, "oproom-2003-b22", "第二条");
		// The switch leaves no event behind to wait for. write already waits until the message is
		// stored, and the sleep gives notifying a little extra time.
		Thread.sleep(500);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void b18_shareIntoGroup() throws Exception {
		Activity main = login("teacher2");
		XMPPConnection p = other("2003");
		invitedGroup(p, "oproom-2003-b18", "分享群");
		// The shared text is JSON of type 1, and ShareActivity is started by name.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setClassName(main, ShareActivity.class.getName())
				.putExtra(Intent.EXTRA_TEXT, "{\"type\":\"1\",\"message\":\"运动会通知\"}");
		Activity share = AppRun.start(send);
		AppRun.waitFor("the share screen's group entry", 20, () -> ChatJobsTest.shown(share.getWindow().getDecorView(), R.id.llyt_gotogroup, "") != null);
		ChatJobsTest.shown(share.getWindow().getDecorView(), R.id.llyt_gotogroup, "").performClick();
		Activity list = AppRun.next(share);
		assertTrue(list instanceof ClientGroupListActivity);
		waitShown(list, "分享群");
		ListView lv = (ListView) list.findViewById(R.id.groupchat_lv);
		for (int k = 0; k < lv.getChildCount(); k++) {
			// The position comes from getPositionForView, because the drawn child index can differ
			// from the adapter position.
			if (rowText(lv.getChildAt(k)).contains("分享群")) lv.performItemClick(lv.getChildAt(k), lv.getPositionForView(lv.getChildAt(k)), 0);
		}
		// Picking a group asks for confirmation before that group's chat opens. The shared message
		// must then reach the other side as a groupchat message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Activity group = AppRun.next(list);
		assertTrue(group instanceof ClientMessage_GroupChatActivity);
		Message m = (Message) next("shared text", "运动会通知");
		assertEquals(Message.Type.groupchat, m.getType());
	}

	/** The browser no screen starts (started here as the platform would); demo data, as the code builds it. */
	@Test
	public void b23_departmentAndClassBrowser() {
		Activity main = login("teacher2");
		// Started with the extra flag set to 1.
		Activity browser = AppRun.start(new Intent().setClassName(main, ClientGroupMainActivity.class.getName()).putExtra("flag", 1));
		String shown = AppRun.screenText(browser);
		assertTrue(shown.contains("班级") && shown.contains("教师"));
		ExpandableListView lv = (ExpandableListView) browser.findViewById(R.id.group_main_lv);
		lv.expandGroup(0);
		AppRun.idle();
		// Once group 0 is expanded, child view 1 is the first row under it, since view 0 is the
		// group header. Clicking it shows a toast that starts with 点击了.
		View child = lv.getChildAt(1);
		lv.performItemClick(child, 1, lv.getItemIdAtPosition(1));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("点击了"));
	}
}
