/*
 * Under Robolectric with native graphics, AppRun.backend runs before AppRun.launch. The test then
 * checks that the launched activity is a ClientWelcomeActivity whose image gallery is shown, and
 * passes it to AppRun.show under the name "start".
 */
package com.dranovan.zhxydywx;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README's start command runs it: the launcher's screen (on the first start, the guide
 * pages). Prints what it shows and writes a screenshot to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void startsFromLauncher() throws Exception {
		AppRun.backend();
		Activity welcome = AppRun.launch();
		assertTrue(welcome instanceof ClientWelcomeActivity);
		assertTrue(welcome.findViewById(R.id.image_wall_gallery).isShown());
		AppRun.show(welcome, "start");
	}
}
