/*
 * Robolectric tests of the apps tab: each logs in as a seed parent through CircleJobsTest.login,
 * opens the tab and waits until the home grid is filled from the stub backend. They cover moving a
 * shortcut to the recommended list, offering the bundled office app to the installer and then
 * launching it with user extras, and adding an app from the add screen. The tall screen qualifier
 * lets grid and list children be laid out so the tests can find them by text.
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Apps tab jobs, from the app's start through its screens against the stub backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class AppJobsTest {

	/** Login, then the apps tab, once its apps are fetched from the server. */
	static Activity appsTab() {
		// Starts the app afresh, logs in, and returns the main screen.
		final Activity main = CircleJobsTest.login("parent1");
		main.findViewById(R.id.main_tab_app).performClick();
		// The tab fills asynchronously; waiting for a known tile's text avoids reading an empty
		// grid.
		AppRun.waitFor("the home grid", 15, new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(main).contains("布置作业");
			}
		});
		return main;
	}

	/** Taps the grid tile showing the text (null: the last, "add" tile). */
	static void tap(Activity main, String text) {
		GridView gv = (GridView) main.findViewById(R.id.app_newmain_gridview);
		for (int i = 0; i < gv.getChildCount(); i++) {
			// Null matches the adapter's last position, the add tile; only laid-out children are
			// searched, so a tile has to be on screen to be found.
			if (text == null ? i == gv.getAdapter().getCount() - 1 : CircleJobsTest.rowText(gv.getChildAt(i)).contains(text)) {
				// The position is passed as both position and id.
				gv.performItemClick(gv.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no tile " + text);
	}

	@Test
	public void p01_removeShortcutMovesItToRecommended() {
		final Activity main = appsTab();
		// The recommended section is hidden until a shortcut is removed.
		assertFalse(main.findViewById(R.id.app_newmain_recommend_layout).isShown());
		GridView gv = (GridView) main.findViewById(R.id.app_newmain_gridview);
		for (int i = 0; i < gv.getChildCount(); i++) {
			if (CircleJobsTest.rowText(gv.getChildAt(i)).contains("布置作业")) {
				// The long-click listener is called directly with the tile's position, which opens
				// the tile's menu dialog.
				gv.getOnItemLongClickListener().onItemLongClick(gv, gv.getChildAt(i), i, i);
			}
		}
		// The dialog's menu button removes the shortcut from the home grid.
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_app_menu).performClick();
		// Passes only when all three hold: the section is shown, the tile is in it, and the tile
		// is gone from the home grid.
		AppRun.waitFor("布置作业 among the recommended apps", 5, new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.app_newmain_recommend_layout).isShown()
						&& CircleJobsTest.rowText(main.findViewById(R.id.app_newmain_recommend_gridview)).contains("布置作业")
						&& !CircleJobsTest.rowText(main.findViewById(R.id.app_newmain_gridview)).contains("布置作业");
			}
		});
	}

	/**
	 * The office app is not installed yet: the tap on a shown view offered the package that app 1 bundles to the
	 * installer, and started nothing else. The user installs it there. The installer reads it through the app's
	 * provider, from a file no other app can replace.
	 */
	static void installOfficeApp(Activity a) {
		// The first started activity has to be the installer's ACTION_VIEW with the APK MIME type
		// and a content URI, and no other start follows it.
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertNull(shadowOf(a).getNextStartedActivity());
		java.io.File apk = new java.io.File(a.getCacheDir(), "oa.apk");
		// Reads through the content resolver as the installer would, so ApkProvider.openFile
		// serves the bytes.
		try (java.io.InputStream in = a.getContentResolver().openInputStream(install.getData())) {
			java.nio.file.Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// Parsing the copied bytes proves the served file is an APK of the expected package.
		PackageInfo oa = a.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		assertEquals("com.dranovan.zhxydywxoa", oa.packageName);
		// Registers the package with the shadow package manager, so the next tap finds it
		// installed.
		shadowOf(a.getPackageManager()).installPackage(oa);
	}

	@Test
	public void p02_openOfficeAppWithItsExtras() {
		Activity main = appsTab();
		// Clears activities started earlier, so the next started activity is the one this tap
		// causes.
		CircleJobsTest.drain(main);
		tap(main, "布置作业");
		installOfficeApp(main);
		// Second tap, now with the package installed, launches it.
		tap(main, "布置作业");
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals("com.dranovan.zhxydywxoa", i.getComponent().getPackageName());
		assertEquals("com.dranovan.zhxydywxoa.ClientPage", i.getComponent().getClassName());
		// The launch carries the seed user's id and name, the tile's code, a page URL and a
		// non-empty token.
		assertEquals("2003", i.getStringExtra("userid"));
		assertEquals("parent1", i.getStringExtra("username"));
		assertEquals("布置作业", i.getStringExtra("code"));
		assertEquals("http://www.edu.example/zhxy-oa-mobile/client/assignment/doGetAssignmentList", i.getStringExtra("webloadurl"));
		assertTrue(i.getStringExtra("access_token").length() > 0);
	}

	@Test
	public void p03_addAnAppToTheHomeGrid() {
		final Activity main = appsTab();
		// Null taps the last tile, the add tile.
		tap(main, null);
		Activity add = AppRun.next(main);
		assertTrue(add instanceof ClientAppNewAddActivity);
		ListView apps = (ListView) add.findViewById(R.id.appTypeListView2);
		View row = null;
		for (int i = 0; i < apps.getChildCount(); i++) {
			if (CircleJobsTest.rowText(apps.getChildAt(i)).contains("我的评语")) row = apps.getChildAt(i);
		}
		row.findViewById(R.id.btnAdd).performClick();
		// Runs pending work so the add completes before the add screen is closed.
		AppRun.idle();
		// back to the main screen: it pauses and resumes
		add.finish();
		AppRun.resume(main);
		AppRun.waitFor("我的评语 on the home grid", 5, new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.screenText(main).contains("我的评语");
			}
		});
	}
}
