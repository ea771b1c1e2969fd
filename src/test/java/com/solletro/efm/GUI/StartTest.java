package com.solletro.efm.GUI;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launchShowsHome() throws Exception {
		AppDriver app = new AppDriver();

		assertEquals("Home", app.header());
		assertEquals(Arrays.asList("Phone Memory", "SD Card", "Network Share"), app.rows());
	}
}
