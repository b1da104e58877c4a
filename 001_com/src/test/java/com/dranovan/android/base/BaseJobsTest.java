/*
 * Starts the real app under Robolectric against the AppRun backend and walks its screens by
 * clicking views. It checks application-wide state, the activity stack and the update download.
 * Every test begins with the SD card mounted. Apart from the update test, each logs in through
 * login(), which moves through the guide, login and main screens in that order. Login and the
 * update check finish asynchronously, so the tests wait through AppRun before reading the next
 * screen or dialog.
 */
package com.dranovan.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.dranovan.android.base.handler.CrashHandler;
import com.dranovan.zhxydywx.AppRun;
import com.dranovan.zhxydywx.ClientLoginActivity;
import com.dranovan.zhxydywx.ClientMainActivity;
import com.dranovan.zhxydywx.R;
import com.dranovan.zhxydywx.myActivity.SetMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Android base jobs as app 1 joins them: its Application, its activity stack, its update check and download. */
@RunWith(RobolectricTestRunner.class)
public class BaseJobsTest {

	/** The phone has its SD card in, as the app requires. */
	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Launcher -> guide -> login screen -> main screen as parent1. */
	static Activity login() {
		AppRun.backend();
		Activity welcome = AppRun.launch();
		// The start button on the guide leads to the login screen, which AppRun.next picks up.
		welcome.findViewById(R.id.rdobtnStart).performClick();
		Activity login = AppRun.next(welcome);
		((EditText) login.findViewById(R.id.username)).setText("parent1");
		((EditText) login.findViewById(R.id.password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// The main screen appears only after login completes, so this waits with a limit of 20.
		Activity main = AppRun.waitNext(login, 20);
		assertTrue(main instanceof ClientMainActivity);
		return main;
	}

	/** The app runs as DcAndroidContext, set up at start; login keeps its state in the app params that the screens read. */
	@Test
	public void appContextHoldsLoginState() {
		Activity main = login();
		DcAndroidContext app = (DcAndroidContext) RuntimeEnvironment.getApplication();
		// The static instance is the same object Robolectric created as the Application.
		assertTrue(DcAndroidContext.getInstance() == app);
		// Start-up installs CrashHandler as the default handler for uncaught exceptions and
		// initializes the image loader.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertTrue(ImageLoader.getInstance().isInited());
		// String.valueOf makes the comparison hold whether the param is stored as a number or as
		// text.
		assertEquals("2003", String.valueOf(app.getParam("identityId")));
		assertEquals("parent1", app.getParam("userName"));
		assertTrue(String.valueOf(app.getParam("access_token")).length() > 0);
		// After the My tab is opened and queued work has run, the screen shows the user's name
		// from the params.
		main.findViewById(R.id.main_tab_my).performClick();
		AppRun.idle();
		assertTrue(AppRun.screenText(main).contains((String) app.getParam("name")));
	}

	/** The screens the user opened are on the stack; "switch account" finishes them all and opens the login screen. */
	@Test
	public void switchAccountFinishesTheOpenScreens() {
		Activity main = login();
		main.findViewById(R.id.main_tab_my).performClick();
		AppRun.idle();
		main.findViewById(R.id.llyt_set).performClick();
		Activity set = AppRun.next(main);
		assertTrue(set instanceof SetMainActivity);
		set.findViewById(R.id.tv_exit_app).performClick();
		AppRun.idle();
		// The switch-account button lives in the latest dialog's own layout, not among AlertDialog
		// buttons.
		ShadowDialog.getLatestDialog().findViewById(R.id.rbtn_menu_qh).performClick();
		AppRun.idle();
		// Both screens are finishing, so the whole stack was closed, not just the top screen.
		assertTrue(main.isFinishing());
		assertTrue(set.isFinishing());
		// The login screen is started from the settings screen.
		Intent next = shadowOf(set).getNextStartedActivity();
		assertEquals(ClientLoginActivity.class.getName(), next.getComponent().getClassName());
	}

	/** On start the app finds a newer version on the server; "update" downloads the APK and offers to install it. */
	@Test
	public void updateDownloadsTheNewApk() throws Exception {
		AppRun.backend();
		final Activity welcome = AppRun.launch();
		// The update dialog appears only after the check has reached the server, so the test waits
		// for it rather than expecting it at launch.
		AppRun.waitFor("the update dialog", 20, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title names the server's newer version.
		assertTrue(shadowOf(dialog).getTitle().toString().contains("2.1.0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// The install screen opens only after the download, so the wait ends when welcome records
		// a started activity.
		AppRun.waitFor("the install screen", 20, new Callable<Boolean>() {
			public Boolean call() {
				install[0] = shadowOf(welcome).getNextStartedActivity();
				return install[0] != null;
			}
		});
		// The intent views the APK MIME type, and its Uri path is read as a local file.
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		Scanner in = new Scanner(apk, "UTF-8");
		try {
			// The first line of the downloaded file carries the version, showing that the file
			// holds the server's body.
			assertTrue(in.nextLine().contains("version 2.1.0"));
		} finally {
			in.close();
		}
	}
}
