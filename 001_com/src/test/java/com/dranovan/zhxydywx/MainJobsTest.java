/*
 * Covers the main screen's "+" menu and the pay screen. The pay test logs in, reads the order list
 * page from the local order server, and rebuilds the pay screen's extras from the pay link on that
 * page. It then starts PayActivity directly and checks, again through the order page, that an
 * order was made and is still unpaid after the payment attempt.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's "+" menu and paying an order (the Alipay stand-in answers unpaid). */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	@Before
	public void backend() {
		// The app checks external storage, so each test starts with it mounted before the backend
		// is brought up.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.backend();
	}

	@Test
	public void plusMenuOpensAddFriendAndAnswersHelp() {
		Activity main = LoginJobsTest.logIn("parent1");
		main.findViewById(R.id.btnOP).performClick();
		Activity menu = AppRun.next(main);
		assertTrue(menu instanceof ClientMainAddSetActivity);
		assertTrue(menu.findViewById(R.id.linelayout_main_add_fqql).isShown());
		menu.findViewById(R.id.linelayout_main_add_tjpy).performClick();
		assertTrue(AppRun.next(menu) instanceof ClientContactAddActivity);
		// Opening add-friend also finishes the menu activity, so the menu must be opened again
		// below.
		assertTrue(menu.isFinishing());
		main.findViewById(R.id.btnOP).performClick();
		menu = AppRun.next(main);
		menu.findViewById(R.id.linelayout_main_add_bzyfk).performClick();
		assertEquals("敬请期待...", ShadowToast.getTextOfLatestToast());
	}

	/** The order page of the order server (as the "my orders" page shows it). */
	static String orderPage(String idenId) throws Exception {
		// Reads the order list page that the order server serves for the identity; the same
		// request is used before and after paying.
		InputStream in = new URL("http://127.0.0.1:9001/zhxy-order/cloud/order/app/list.jhtml?idenId=" + idenId).openStream();
		try {
			// The \A delimiter makes next() return the whole stream as one token; an empty body
			// has no token, so "" is returned.
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			in.close();
		}
	}

	@Test
	public void payingAnOrderStaysUnpaid() throws Exception {
		LoginJobsTest.logIn("parent1");
		// the order page's pay link, handed to the pay screen as app 2's page does (BasePage.setPayJs)
		Matcher m = Pattern.compile("zhxyjs://Pay_AcceptReq\\?ReqBody=([^\"]+)\"").matcher(orderPage("2003"));
		assertTrue(m.find());
		Bundle b = new Bundle();
		// The leading "&" makes the first piece empty; it splits to one part and is skipped, as is
		// any pair without exactly one "=".
		for (String kv : URLDecoder.decode("&" + m.group(1), "UTF-8").split("&")) {
			String[] p = kv.split("=");
			if (p.length == 2) b.putString(p[0], p[1]);
		}
		// The pay screen is started the way the web page hands it a request, with ACTION_SEND,
		// text/plain and explicit extras.
		Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain").setClassName("com.dranovan.zhxydywx", PayActivity.class.getName());
		final Activity pay = AppRun.start(i.putExtras(b));
		String shown = AppRun.screenText(pay);
		assertTrue(shown, shown.contains("校服费") && shown.contains("￥120.00"));
		// the order is made on the order server while "正在处理中" shows
		AppRun.waitFor("the order", 20, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The processing dialog closes once the order request has been answered.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertTrue(orderPage("2003").contains("<ul id=\"orders\"><li>"));
		pay.findViewById(R.id.tv_pay_success_paytype).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		AppRun.waitFor("Alipay's answer", 20, new Callable<Boolean>() {
			public Boolean call() {
				return "支付失败,您已经取消付款".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The second tab stays hidden after the refused payment, and the order page below still
		// reports the order as unpaid.
		assertTrue(pay.findViewById(R.id.llyt_tab2).getVisibility() != View.VISIBLE);
		assertTrue(orderPage("2003").contains("未支付"));
	}
}
