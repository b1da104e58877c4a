/*
 * Checks that each activity of app 2 opens from its callers' extras, and that its fragments,
 * dialogs and layouts inflate. It then checks that ClientPage renders its module. Each EXTRAS row
 * names an activity and lists key=value extras. withLogin appends a login with a token fetched
 * from the OAuth endpoint, bundle turns the pairs into a Bundle, and page starts ClientPage and
 * waits for the login to be taken. The AppRun helpers add every problem to one failures list,
 * which a single assertion checks at the end.
 */
package com.dranovan.zhxydywxoa;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.dranovan.zhxydywx.AppRun;
import com.dranovan.zhxydywxoa.consts.DcAndroidContext;
import com.dranovan.zhxydywxoa.photos.PictureChoiceDetailFragment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Every screen of the office app opens from the intent its callers give, once app 1 has started it logged in (as
 * parent1), and inflates its layout; every fragment, dialog and layout inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Base of the web module addresses that the first four rows pass as webloadurl.
	 */
	private static final String OA = "http://www.edu.example/zhxy-oa-mobile/client/";
	/**
	 * Stream address passed as the url extra to the three player activities.
	 */
	private static final String GT = "gt://campus1/0/viewer/ep1/viewpass/C0101/7001/2003/1/CIF_HD/0";

	/** Extras per activity, as their callers give them (see AppRun.openEvery); the first four get the login too. */
	private static final String[][] EXTRAS = {
			{ "ClientPage", "code=我的报修", "webloadurl=" + OA + "oaEquipmentRepair/allSelect" },
			{ "ClientPage_Fszy", "code=布置作业", "webloadurl=" + OA + "assignment/doGetAssignmentList" },
			{ "ClientPage_Wysq", "code=我的申请", "webloadurl=" + OA + "oaApply/select" },
			{ "ClientPage_Wybx", "code=我的报修", "webloadurl=" + OA + "oaEquipmentRepair/allSelect" },
			{ "ClientPage_Fspy", "id=1" },
			{ "ClientPage_Yjcg", "id=1" },
			{ "ClientPage_Xgbx", "id=1" },
			{ "ClientPage_Yjhf", "mailid=1", "mailtype=1" },
			{ "GTPlayerActivity", "url=" + GT },
			{ "HDGTPlayerActivity", "url=" + GT },
			{ "DranovanPlayerActivity", "url=" + GT },
			{ "SendPhotosActivity", "orgCode=C0101", "id=C0101", "name=一年级(1)班" },
			{ "SelPhotosActivity", "orgCode=C0101" },
			{ "ShowBitmapActivity", "imgpath=none.png" } };

	@Test
	public void everyScreenAndLayoutInflates() throws Exception {
		// A shallow copy: the four login rows replace entries of the copy with new arrays, so
		// EXTRAS stays as declared for the other test.
		String[][] extras = EXTRAS.clone();
		for (int k = 0; k < 4; k++) extras[k] = withLogin(EXTRAS[k]);
		// This ClientPage is the context for the dialogs, the layouts and the fragment's file path
		// below.
		Activity page = page(extras[0]);
		List<Object> shown = new ArrayList<Object>();
		List<String> failures = AppRun.openEvery(extras, null, shown);
		// the fragments, hosted by the image pager
		for (Object a : shown) {
			// Only an ImagePagerActivity among the opened screens hosts the two fragments; if none
			// opened, they are never created and no failure is recorded for them.
			if (a instanceof ImagePagerActivity) AppRun.hostEvery((FragmentActivity) a, new Fragment[] {
					ImageDetailFragment.newInstance("http://www.school-portal.example/img/feed/1.png"),
					PictureChoiceDetailFragment.newInstance(page.getFilesDir() + "/none.jpg") }, failures);
		}
		// the dialogs (view.ImageMenuDialog left out: nothing shows it, ImagePagerActivity.showImageMenu has no caller)
		AppRun.showEvery("com.dranovan.zhxydywxoa.", new String[] { "ClientPage_Wysq$RecordDialog",
				"ClientPage_Fszy$RecordDialog", "view.PersonSearchDialog", "view.PlayRecordDialog" }, shown, page,
				failures);
		// every layout (list items and dialogs included) inflates
		AppRun.inflateEvery(R.layout.class, page, failures);
		assertTrue("failed:\n" + failures, failures.isEmpty());
	}

	/** The row with what app 1's apps tab hands over besides the module: parent1's login, with a token from the server. */
	private static String[] withLogin(String[] row) throws Exception {
		AppRun.backend();
		MessageDigest md = MessageDigest.getInstance("MD5");
		// The password goes out as the Base64 of its MD5 digest: 16 bytes become 24 characters,
		// and NO_WRAP keeps a line break out of the form field.
		String pwd = Base64.encodeToString(md.digest("123456".getBytes("UTF-8")), Base64.NO_WRAP);
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.zhxy-platform.example/zhxy-mobile/oauth/token")
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		// The digest is URL-encoded because Base64 may contain +, / and =, which a form body would
		// misread.
		out.write(("grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&username=parent1"
				+ "&password=" + URLEncoder.encode(pwd, "UTF-8")).getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		// The \\A delimiter makes next() return the whole response as one string; getString throws
		// when access_token is missing, which fails the test here.
		String token = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("access_token");
		in.close();
		String[] login = { "username=parent1", "password=123456", "access_token=" + token, "usertype=5", "userid=2003",
				"#skinid=0" };
		// copyOf pads the row with nulls that arraycopy then fills, so a three-entry row grows to
		// nine.
		String[] r = Arrays.copyOf(row, row.length + login.length);
		System.arraycopy(login, 0, r, row.length, login.length);
		return r;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pageShowsItsModule() throws Exception {
		Activity page = page(withLogin(EXTRAS[0]));
		AppRun.show(page, "oa");
		assertTrue(AppRun.screenText(page).contains("我的报修"));
	}

	/** The office app as app 1 starts it, once logged in. */
	private static Activity page(String[] row) {
		final Activity page = AppRun.start(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				ClientPage.class.getName()).putExtras(bundle(row)));
		// Waits, with a limit of 20, until the application context has a "type" parameter, which
		// this test takes as the sign that ClientPage accepted the login.
		AppRun.waitFor("the office app's login", 20, new Callable<Boolean>() {
			public Boolean call() {
				return ((DcAndroidContext) page.getApplicationContext()).getParam("type") != null;
			}
		});
		return page;
	}

	private static Bundle bundle(String[] row) {
		Bundle b = new Bundle();
		// Starts at 1 because row[0] is the activity name. Splitting at the first = keeps any
		// later = in the value, and "#skinid=0" becomes putInt("skinid", 0); an entry without =
		// makes eq -1, and substring then throws.
		for (int k = 1; k < row.length; k++) {
			int eq = row[k].indexOf('=');
			if (row[k].startsWith("#")) b.putInt(row[k].substring(1, eq), Integer.parseInt(row[k].substring(eq + 1)));
			else b.putString(row[k].substring(0, eq), row[k].substring(eq + 1));
		}
		return b;
	}
}
