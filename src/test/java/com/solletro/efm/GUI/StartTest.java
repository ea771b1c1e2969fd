/*
 * Launches the app through AppDriver and checks the home screen's header, its three rows, and a
 * welcome dialog that a second launch does not show again.
 */
package com.solletro.efm.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchShowsHomeAndWelcomesOnlyTheFirstTime() throws Exception {
		AppDriver app = new AppDriver();

		assertEquals("Home", app.header());
		assertEquals(Arrays.asList("Phone Memory", "SD Card", "Network Share"), app.rows());
		assertTrue(AppDriver.dialog().isShowing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// Relaunch; Robolectric keeps counting shown dialogs across both launches in this test, so
		// the count staying at 1 means no second welcome.
		new AppDriver();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
