/*
 * Runs the "me" tab and profile jobs using the login and field helpers imported from
 * SettingsJobsTest. A test logs in, opens the "me" tab and goes through the head row to the
 * profile screen, where profile waits until the school name shows that the server's data has
 * arrived. Tests that change the backend's record for identity 2003 (sign, nickname, avatar) read
 * it back with get and put the old value back with set in a finally block, so the other tests of
 * the run see the data they expect.
 */
package com.dranovan.zhxydywx;

import static com.dranovan.zhxydywx.SettingsJobsTest.click;
import static com.dranovan.zhxydywx.SettingsJobsTest.get;
import static com.dranovan.zhxydywx.SettingsJobsTest.identity;
import static com.dranovan.zhxydywx.SettingsJobsTest.login;
import static com.dranovan.zhxydywx.SettingsJobsTest.meTab;
import static com.dranovan.zhxydywx.SettingsJobsTest.set;
import static com.dranovan.zhxydywx.SettingsJobsTest.text;
import static com.dranovan.zhxydywx.SettingsJobsTest.type;
import static com.dranovan.zhxydywx.SettingsJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.dranovan.zhxydywx.myActivity.MyInfoActivity;
import com.dranovan.zhxydywx.myActivity.MyInfoModifActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab and the profile, reached from the launcher and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * A wait condition that is true once the view with this id shows exactly the given text.
	 */
	static Callable<Boolean> shows(final Activity a, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		};
	}

	/** Me tab -> the head row -> my profile, once the server's profile is shown. */
	static Activity profile(String user) {
		Activity me = meTab(login(user, "123456"));
		Activity info = click(me, R.id.llyt_head);
		assertTrue(info instanceof MyInfoActivity);
		// The school name is filled in from the server, so its text showing means the profile has
		// loaded.
		AppRun.waitFor("the profile", 20, shows(info, R.id.tv_schname, "实验小学"));
		return info;
	}

	@Test
	public void meTabShowsNameSignAndAvatar() {
		final Activity me = meTab(login("teacher1", "123456"));
		assertEquals("王芳", text(me, R.id.tv_nickname));
		AppRun.waitFor("the sign", 20, shows(me, R.id.tv_sign, "教语文"));
		assertTrue(((ImageView) me.findViewById(R.id.iv_head)).getDrawable() instanceof BitmapDrawable);
		// This account gets no identity-switch row, though the login job shows it with two
		// identities.
		assertEquals(View.GONE, me.findViewById(R.id.llyt_swapuser).getVisibility());
	}

	@Test
	public void meTabOffersIdentitySwitchForMoreThanTwoIdentities() {
		Activity me = meTab(login("admin1", "123456"));
		// With this account the switch row is visible.
		assertEquals(View.VISIBLE, me.findViewById(R.id.llyt_swapuser).getVisibility());
		Activity sel = click(me, R.id.llyt_swapuser);
		assertTrue(sel instanceof ClientSelUserActivity);
		// The identity choice is opened with toswap "1", so it switches identity rather than
		// completing a login.
		assertEquals("1", sel.getIntent().getStringExtra("toswap"));
	}

	@Test
	public void tellOthersSharesTheDownloadLink() {
		Activity me = meTab(login("parent1", "123456"));
		me.findViewById(R.id.llyt_fx).performClick();
		Intent chooser = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://downloads.example/static/apk/common/zhxy.apk"));
	}

	@Test
	public void myOrdersOpenInTheOfficeApp() {
		Activity me = meTab(login("parent1", "123456"));
		me.findViewById(R.id.llyt_order).performClick();
		// The first click happens before the office app is installed; only after installOfficeApp
		// does the click below start its page.
		AppJobsTest.installOfficeApp(me);
		me.findViewById(R.id.llyt_order).performClick();
		Intent open = shadowOf(me).getNextStartedActivity();
		assertEquals("com.dranovan.zhxydywxoa.ClientPage", open.getComponent().getClassName());
		// The order list page is opened for the logged-in identity 2003, with the username passed
		// along.
		assertTrue(open.getStringExtra("webloadurl").endsWith("/zhxy-order/cloud/order/app/list.jhtml?idenId=2003"));
		assertEquals("parent1", open.getStringExtra("username"));
	}

	@Test
	public void editMySignature() {
		Object server = identity(2003);
		try {
			Activity me = meTab(login("parent1", "123456"));
			Activity info = click(me, R.id.llyt_head);
			AppRun.waitFor("the profile", 20, shows(info, R.id.tv_schname, "实验小学"));
			Activity sign = click(info, R.id.rlyt_sign);
			assertTrue(sign instanceof ClientMyModisignActivity);
			// An empty signature is refused with a toast without being sent.
			type(sign, R.id.txtValue, "");
			sign.findViewById(R.id.btnOP).performClick();
			assertEquals("请输入您的签名!", ShadowToast.getTextOfLatestToast());
			type(sign, R.id.txtValue, "好好学习");
			// Four characters typed leave the counter at 26.
			assertEquals("26", text(sign, R.id.txt_num));
			sign.findViewById(R.id.btnOP).performClick();
			// The signature screen finishes once the server has saved the sign.
			AppRun.waitFor("the saved sign", 20, finished(sign));
			assertEquals("好好学习", get(server, "selfIntro"));
			// Opening the profile again shows the new sign from the server.
			assertEquals("好好学习", text(click(me, R.id.llyt_head), R.id.tv_sign));
		} finally {
			set(server, "selfIntro", "");
		}
	}

	static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	@Test
	public void editMyNickname() {
		Object me = identity(2003);
		try {
			Activity info = profile("parent1");
			Activity edit = click(info, R.id.rlyt_nickname);
			assertTrue(edit instanceof MyInfoModifActivity);
			assertEquals("李小明家长", text(edit, R.id.edit_value));
			type(edit, R.id.edit_value, "小明妈妈");
			edit.findViewById(R.id.btnReSend).performClick();
			waitToast("保存成功！");
			assertEquals("小明妈妈", get(me, "name"));
		} finally {
			set(me, "name", "李小明家长");
		}
	}

	@Test
	public void editProfileFieldRules() {
		Activity info = profile("parent1");
		Activity nick = click(info, R.id.rlyt_nickname);
		// A lone space is refused like an empty nickname.
		type(nick, R.id.edit_value, " ");
		nick.findViewById(R.id.btnReSend).performClick();
		assertEquals("请输入您的昵称!", ShadowToast.getTextOfLatestToast());
		// This is another account's nickname, so the server refuses it as a duplicate.
		type(nick, R.id.edit_value, "王芳");
		nick.findViewById(R.id.btnReSend).performClick();
		waitToast("保存失败，昵称信息重复！");
		Activity mail = click(info, R.id.rlyt_email);
		// An address without the right form is refused on the screen before any request.
		type(mail, R.id.edit_value, "not-a-mail");
		mail.findViewById(R.id.btnReSend).performClick();
		assertEquals("请输入正确的电子邮件!", ShadowToast.getTextOfLatestToast());
		// None of the refused edits reached the backend: the name is unchanged.
		assertEquals("李小明家长", get(identity(2003), "name"));
	}

	@Test
	public void profileShowsMyDataAndTakesANewAvatar() {
		Object me = identity(2003);
		Object before = get(me, "headImg");
		try {
			Activity info = profile("parent1");
			assertEquals("李小明家长", text(info, R.id.tv_nickname));
			assertEquals("李强", text(info, R.id.tv_username1));
			assertEquals("13800000002", text(info, R.id.tv_phone));
			info.findViewById(R.id.rlyt_head).performClick();
			// Item 0 of the avatar dialog opens the camera.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			photo.eraseColor(0xFF3366CC);
			// The camera result hands back the 64 by 64 bitmap in the "data" extra, the way
			// ACTION_IMAGE_CAPTURE returns a thumbnail.
			shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
			waitToast("头像修改成功");
			// The backend's headImg differs from the value saved before, so the new avatar was
			// uploaded.
			assertNotEquals(before, get(me, "headImg"));
			assertNotNull(((ImageView) info.findViewById(R.id.iv_head)).getDrawable());
		} finally {
			set(me, "headImg", before);
		}
	}
}
