package com.dranovan.zhxydywxoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dranovan.zhxydywx.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * App 2's start, as the README's start command runs it: from its launcher (ClientWelcome), and as app 1 starts it
 * (ClientPage with the extras of app 1's MainAppType2Click). Prints what each screen shows and writes screenshots to
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startsFromLauncherAndFromApp1() throws Exception {
		AppRun.backend();
		Activity welcome = AppRun.launch();
		assertTrue(welcome instanceof ClientWelcome);
		AppRun.show(welcome, "start-welcome");

		ClientPage page = Oa.open("teacher1", "1", 2001, "我的报修", "oaEquipmentRepair/allSelect");
		Oa.follow(page, "js://showtoptitle/" + java.net.URLEncoder.encode("我的报修", "UTF-8"));
		AppRun.waitFor("the title", 5, () -> "我的报修".equals(page.txt_title.getText().toString()));
		AppRun.show(page, "start-clientpage");
		assertEquals("2001", ((com.dranovan.zhxydywxoa.consts.DcAndroidContext) page.getApplication()).getParam("id"));
	}
}
