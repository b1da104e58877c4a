package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.WrapperListAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

import com.dranovan.zhxydywx.bll.Message_CollectBll;
import com.dranovan.zhxydywx.domain.Message_CollectDomain;
import com.dranovan.zhxydywx.ssqActivity.ImageDetailFragment;
import com.dranovan.zhxydywx.ssqActivity.SsqMainActivity;
import com.dranovan.zhxydywx.ssqActivity.SsqPictureChoiceDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		final Set<Activity> resumed = new HashSet<Activity>();
		Application app = RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new Resumed(resumed));
		List<String> failures = new ArrayList<String>();
		List<Object> shown = new ArrayList<Object>();
		// the class circle's posts and a favourite, which the circle's and the favourites' other screens open
		final Activity feed = AppRun.start(new Intent(app, SsqMainActivity.class));
		AppRun.waitFor("the circle's posts", 20, new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(feed).contains("孩子的手工作品");
			}
		});
		Message_CollectDomain fav = new Message_CollectDomain();
		fav.setId(1);
		fav.setSendername("学校通知");
		fav.setMsg("本周五下午家长会，请准时参加。");
		fav.setCreatetime("2026-12-12 08:00:00");
		fav.setCollecttime("2026-12-12 08:00:00");
		new Message_CollectBll(main).addData(fav);
		ActivityInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		for (ActivityInfo ai : infos) {
			String name = ai.name.substring(ai.name.lastIndexOf('.') + 1);
			if (name.equals("ClientMyModisignActivity")) continue; // nothing starts it, and no layout is mapped for it
			Intent i = new Intent().setClassName(app, ai.name);
			for (String[] row : EXTRAS) {
				if (row[0].equals(name)) put(i, row);
			}
			try {
				@SuppressWarnings("unchecked")
				ActivityController<Activity> c = Robolectric.buildActivity(
						(Class<Activity>) Class.forName(ai.name), i).setup();
				AppRun.idle();
				Activity a = c.get();
				shown.add(a);
				ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
				if (!resumed.contains(a)) failures.add(name + ": not resumed");
				// a screen without a layout of its own hands over to another (the camera)
				else if (content.getChildCount() == 0 && shadowOf(a).peekNextStartedActivity() == null)
					failures.add(name + ": no layout");
			} catch (Throwable t) {
				failures.add(name + ": " + cause(t));
			}
		}
		// every fragment, hosted by the main screen (ClientMessageMainFragment, which nothing hosts, left out)
		android.support.v4.app.FragmentManager fm = ((FragmentActivity) main).getSupportFragmentManager();
		Fragment[] fragments = { new ClientMessageMainFragment1(),
				new ClientContactMainFragment(), new ClientAppNewMainFragment(), new ClientMyMainFragment(),
				ImageDetailFragment.newInstance("http://www.school-portal.example/img/feed/1.png<>0"),
				SsqPictureChoiceDetailFragment.newInstance(main.getFilesDir() + "/none.jpg") };
		for (Fragment f : fragments) {
			try {
				fm.beginTransaction().add(android.R.id.content, f).commit();
				fm.executePendingTransactions();
				AppRun.idle();
				shown.add(f);
				if (f.getView() == null) failures.add(f.getClass().getSimpleName() + ": no view");
			} catch (Throwable t) {
				failures.add(f.getClass().getSimpleName() + ": " + cause(t));
			}
		}
		// every dialog, built as its screen builds it
		for (String d : DIALOGS) {
			try {
				Constructor<?> k = null;
				for (Constructor<?> c : Class.forName("com.dranovan.zhxydywx." + d).getDeclaredConstructors()) {
					if (k == null || c.getParameterTypes().length < k.getParameterTypes().length) k = c;
				}
				k.setAccessible(true);
				Class<?>[] ps = k.getParameterTypes();
				Object[] args = new Object[ps.length];
				for (int n = 0; n < ps.length; n++) args[n] = arg(ps[n], n == 0 ? null : args[0], shown, main);
				((Dialog) k.newInstance(args)).show();
				AppRun.idle();
			} catch (Throwable t) {
				failures.add(d + ": " + cause(t));
			}
		}
		// every layout (list items and dialogs included) inflates
		LayoutInflater inflater = LayoutInflater.from(main);
		for (Field f : R.layout.class.getFields()) {
			try {
				inflater.inflate(f.getInt(null), new FrameLayout(main), false);
			} catch (Throwable t) {
				failures.add("layout " + f.getName() + ": " + cause(t));
			}
		}
		assertTrue(infos.length + " screens; failed:\n" + join(failures), failures.isEmpty());
	}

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
			assertTrue(tab.getCurrentTextColor() != 0 && tab.getHeight() > 0);
		}
	}

	/** Starts the app from its launcher and logs parent1 in on the login screen that the guide opens; returns the main screen. */
	private static Activity login() {
		AppRun.backend();
		AppRun.launch();
		Activity login = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				ClientLoginActivity.class.getName()).putExtra("Login_AutoLoginFlag", "1"));
		((EditText) login.findViewById(R.id.username)).setText("parent1");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		Activity main = AppRun.waitNext(login, 20);
		assertTrue(main instanceof ClientMainActivity);
		return main;
	}

	/** A constructor argument: the enclosing screen, fragment or adapter shown; its activity as context; plain values. */
	private static Object arg(Class<?> type, Object outer, List<Object> shown, Activity main) {
		if (type == int.class || type == Integer.class) return 1;
		if (type == long.class) return 1L;
		if (type == String.class) return "1";
		if (List.class.isAssignableFrom(type)) return new ArrayList<Object>(Arrays.asList("13800000001"));
		if (type == Context.class) return outer instanceof Activity ? outer : main;
		for (Object o : shown) {
			if (type.isInstance(o)) return o;
			if (o instanceof Activity) {
				Object a = adapter(((Activity) o).getWindow().getDecorView(), type);
				if (a != null) return a;
			}
		}
		throw new IllegalStateException("no " + type.getSimpleName() + " shown");
	}

	private static Object adapter(View v, Class<?> type) {
		if (v instanceof AdapterView) {
			Object a = ((AdapterView<?>) v).getAdapter();
			if (a instanceof WrapperListAdapter) a = ((WrapperListAdapter) a).getWrappedAdapter();
			if (type.isInstance(a)) return a;
		}
		if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				Object a = adapter(((ViewGroup) v).getChildAt(k), type);
				if (a != null) return a;
			}
		}
		return null;
	}

	private static void put(Intent i, String[] row) {
		Bundle b = new Bundle();
		for (int k = 1; k < row.length; k++) {
			String s = row[k];
			if (s.startsWith("!")) b.putBoolean(s.substring(1), true);
			else if (s.startsWith("#")) b.putInt(s.substring(1, s.indexOf('=')), Integer.parseInt(s.substring(s.indexOf('=') + 1)));
			else b.putString(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		}
		i.putExtras(b);
	}

	private static String cause(Throwable t) {
		while (t.getCause() != null) t = t.getCause();
		StackTraceElement[] st = t.getStackTrace();
		String at = "";
		for (StackTraceElement e : st) {
			if (e.getClassName().startsWith("com.dranovan")) {
				at = " at " + e;
				break;
			}
		}
		return t + at;
	}

	private static String join(List<String> l) {
		StringBuilder sb = new StringBuilder();
		for (String s : l) sb.append(s).append('\n');
		return sb.toString();
	}

	private static final class Resumed implements Application.ActivityLifecycleCallbacks {
		private final Set<Activity> resumed;

		Resumed(Set<Activity> resumed) {
			this.resumed = resumed;
		}

		public void onActivityResumed(Activity a) {
			resumed.add(a);
		}

		public void onActivityCreated(Activity a, Bundle b) {
		}

		public void onActivityStarted(Activity a) {
		}

		public void onActivityPaused(Activity a) {
		}

		public void onActivityStopped(Activity a) {
		}

		public void onActivitySaveInstanceState(Activity a, Bundle b) {
		}

		public void onActivityDestroyed(Activity a) {
		}
	}
}
