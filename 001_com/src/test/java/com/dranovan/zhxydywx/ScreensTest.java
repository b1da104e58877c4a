/*
 * Opens every activity, fragment, dialog and layout of the app with parent1 logged in. Failures go
 * into one shared list instead of stopping at the first one, and the list must be empty at the
 * end. EXTRAS gives each activity its intent extras in a small string syntax, and DIALOGS names
 * dialog classes relative to the app package. A second test renders the main screen and checks the
 * text, colour and height of its four tab labels.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.dranovan.zhxydywx.bll.Message_CollectBll;
import com.dranovan.zhxydywx.domain.Message_CollectDomain;
import com.dranovan.zhxydywx.ssqActivity.ImageDetailFragment;
import com.dranovan.zhxydywx.ssqActivity.SsqMainActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPictureChoiceDetailFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every screen of the app opens from the intent its callers give (logged in as parent1) and inflates its layout;
 * every layout inflates; the main screen shows its four tabs with readable text.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/** Extras per activity, as their callers give them: "key=value" (String), "#key=1" (int), "!key" (true). */
	private static final String[][] EXTRAS = {
			{ "ClientLoginActivity", "Login_AutoLoginFlag=1" },
			{ "ClientMainActivity", "frist_login=0" },
			{ "ClientMainAddSetActivity", "#type=1", "!ischangeheight" },
			{ "ClientMessage_ChatActivity", "senderid=2001", "businesstype=王芳", "sendername=王芳" },
			{ "ClientNotify_ShowActivity", "senderid=1", "businesstype=学校通知", "sendername=学校通知" },
			{ "HuodongActivity", "senderid=1", "businesstype=学校通知", "sendername=学校通知" },
			{ "ClientMessage_AppListActivity", "id=1", "name=学校通知" },
			{ "ClientMessage_AppInfoActivity", "id=1", "businesstype=学校通知" },
			{ "ClientMessage_GroupChatActivity", "groupid=oproom-2003-1", "groupname=一年级(1)班" },
			{ "ClientGroupMemberActivity", "groupid=oproom-2003-1", "groupname=一年级(1)班", "load=0" },
			{ "ClientContactProfileActivity", "userid=2001", "name=王芳" },
			{ "ClientContactAddInfoActivity", "userID=2001" },
			{ "ClientPageWebAcitvity", "webname=网页", "url=http://www.edu.example/" },
			{ "ShowBitmapActivity", "type=3", "imgpath=none.png" },
			{ "MessageChatReadSetActivity", "#receiver=2003", "#sender=2001" },
			{ "SsqSendMessageActivity", "#type=1" },
			{ "MyInfoModifActivity", "type=nickname" },
			{ "ClientMessage_CollectDetailActivity", "id=1" },
			{ "SsqMainChoiseClassActivity", "classCode=C0101" },
			{ "ClientSelUserActivity", "toswap=1" },
			{ "SsqPeopleMainActivity", "#user=2001", "name=王芳" },
			{ "ImagePagerActivity", "id=2", "#image_index=0" },
			{ "SsqWebFxActivity", "id=1" },
			{ "SsqWebPageActivity", "id=0", "weburl=http://www.edu.example/", "title=网页" },
			{ "SsqPeopleMsgInfoActivity", "id=1" },
			{ "SsqVideoActivity", "id=1" },
			{ "SsqMainZanOrPlActivity", "#msgid=1", "#position=0" },
			{ "ClientGroupMainActivity", "#flag=0" } };

	/** The dialogs the screens build (inner classes take their screen first). */
	private static final String[] DIALOGS = { "ClientMessage_ChatActivity$AppMenuDialog",
			"ClientMessage_AppListActivity$AppMenuDialog", "ClientAppNewMainFragment$AppMenuDialog",
			"myActivity.SetMainActivity$LoginOutDialog", "ClientMessageMainFragment1$AppMenuDialog",
			"adapter.FriendMainAdapter$AppMenuDialog",
			"view.ContactMobileDialog", "view.ContactSearchDialog", "ClientNotify_ShowActivity$AppMenuDialog",
			"ClientMessage_GroupChatActivity$AppMenuDialog" };

	@Test
	public void everyScreenAndLayoutInflates() throws Exception {
		Activity main = login();
		List<Object> shown = new ArrayList<Object>();
		// the class circle's posts and a favourite, which the circle's and the favourites' other screens open
		final Activity feed = AppRun.start(new Intent(main, SsqMainActivity.class));
		// The wait ends only once a post's text is on the feed screen, so the circle screens
		// opened afterwards find their posts loaded.
		AppRun.waitFor("the circle's posts", 20, new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(feed).contains("孩子的手工作品");
			}
		});
		// Saves a favourite with id 1 in the local store through Message_CollectBll; the "id=1"
		// extra for ClientMessage_CollectDetailActivity in EXTRAS points at it.
		Message_CollectDomain fav = new Message_CollectDomain();
		fav.setId(1);
		fav.setSendername("学校通知");
		fav.setMsg("本周五下午家长会，请准时参加。");
		fav.setCreatetime("2026-12-12 08:00:00");
		fav.setCollecttime("2026-12-12 08:00:00");
		new Message_CollectBll(main).addData(fav);
		// openEvery takes the extras table, one class named apart from it, and the shown list. It
		// returns the failure list that the fragment, dialog and layout steps below then add to.
		List<String> failures = AppRun.openEvery(EXTRAS, "ClientMyModisignActivity", shown);
		// every fragment, hosted by the main screen (ClientMessageMainFragment, which nothing hosts, left out)
		Fragment[] fragments = { new ClientMessageMainFragment1(), new ClientContactMainFragment(),
				new ClientAppNewMainFragment(), new ClientMyMainFragment(),
				ImageDetailFragment.newInstance("http://www.school-portal.example/img/feed/1.png<>0"),
				SsqPictureChoiceDetailFragment.newInstance(main.getFilesDir() + "/none.jpg") };
		// The cast is needed because hostEvery takes a FragmentActivity; it throws
		// ClassCastException if the main screen is not one.
		AppRun.hostEvery((FragmentActivity) main, fragments, failures);
		shown.addAll(Arrays.asList(fragments));
		// every dialog, built as its screen builds it
		AppRun.showEvery("com.dranovan.zhxydywx.", DIALOGS, shown, main, failures);
		// every layout (list items and dialogs included) inflates
		AppRun.inflateEvery(R.layout.class, main, failures);
		// The message lists every collected failure, so one run names all screens and layouts that
		// broke.
		assertTrue("failed:\n" + failures, failures.isEmpty());
	}

	/**
	 * Native graphics mode draws with Android's real graphics code, so the colour and measured
	 * height checked below come from a real layout.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mainScreenShowsItsTabs() throws Exception {
		Activity main = login();
		AppRun.show(main, "main");
		int[] tabs = { R.id.main_tab_msg, R.id.main_tab_address, R.id.main_tab_app, R.id.main_tab_my };
		String[] titles = { "消息", "通讯录", "应用", "我" };
		for (int k = 0; k < tabs.length; k++) {
			TextView tab = (TextView) main.findViewById(tabs[k]);
			assertTrue(tab.isShown());
			assertEquals(titles[k], tab.getText().toString());
			// A text colour of 0 is fully transparent, and a height of 0 means the tab was never
			// laid out; either would leave the label unreadable.
			assertTrue(tab.getCurrentTextColor() != 0 && tab.getHeight() > 0);
		}
	}

	/** Starts the app from its launcher and logs parent1 in on the login screen that the guide opens; returns the main screen. */
	private static Activity login() {
		AppRun.backend();
		AppRun.launch();
		// Opens the login screen directly with Login_AutoLoginFlag set to "1", skipping the guide;
		// the screen returned by launch is not used here.
		Activity login = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				ClientLoginActivity.class.getName()).putExtra("Login_AutoLoginFlag", "1"));
		((EditText) login.findViewById(R.id.username)).setText("parent1");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		Activity main = AppRun.waitNext(login, 20);
		// Unlike the SettingsJobsTest helper, this one has no identity-choice step, so parent1
		// must land straight on the main screen.
		assertTrue(main instanceof ClientMainActivity);
		return main;
	}
}
