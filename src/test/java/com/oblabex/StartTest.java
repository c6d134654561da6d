/*
 * Checks which screen the launch route opens with no user, a normal user and the user "demo". It
 * also checks that starting LocationService sets up its alarm controller and a foreground
 * notification. Demo mode is expected to be on only for "demo".
 */
package com.oblabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.oblabex.lib.services.LocationService;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startWithoutUserOpensLogin() {
		Intent intent = start("");
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LocationService s = LocationService.getInstance();
		assertNotNull(s.getAlarmController());
		// The service is expected to run in the foreground even before anyone logs in.
		assertNotNull(shadowOf(s).getLastForegroundNotification());
		assertFalse(s.getDemoModeActive());
	}

	@Test
	public void startWithUserOpensMainScreenAndDemoTurnsOnDemoMode() {
		assertEquals(LiveSafeActivity.class.getName(), start("anna").getComponent().getClassName());
		assertFalse(LocationService.getInstance().getDemoModeActive());
		// The service is destroyed between the two starts, so the second start creates a new
		// instance that reads the new user. isServiceActive confirms the first one is gone.
		service.destroy();
		assertFalse(LocationService.isServiceActive());

		assertEquals(LiveSafeActivity.class.getName(), start("demo").getComponent().getClassName());
		assertTrue(LocationService.getInstance().getDemoModeActive());
	}
}
