/*
 * Walks the bottom bar of the main screen. After each step it checks which fragment fills
 * fragmentContainer and which bar button shows its pressed drawable. Screens opened from inside
 * another screen (About from Actions, Log from Settings) keep the parent's bar button pressed, and
 * back returns to that parent. From Home, back finishes the activity. Drawables are compared by
 * the resource id that Robolectric records for each background.
 */
package com.oblabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

	private LiveSafeActivity activity;

	/**
	 * idle(0) comes first so that the fragment change started by the click has run before the
	 * checks.
	 */
	private void assertScreen(Class<? extends Fragment> screen, int pressedButton, int pressedDrawable) {
		idle(0);
		assertEquals(screen, activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
		assertEquals(pressedDrawable, shadowOf(activity.findViewById(pressedButton).getBackground()).getCreatedFromResId());
		// Home is checked on its own. It must show button_home_pressed only when Home is the
		// pressed button. On the Actions screen, for example, it must show plain button_home.
		int homeDrawable = shadowOf(activity.findViewById(R.id.buttonHome).getBackground()).getCreatedFromResId();
		assertEquals(pressedButton == R.id.buttonHome ? R.drawable.button_home_pressed : R.drawable.button_home, homeDrawable);
	}

	@Test
	public void barButtonsOpenTheirScreensAndBackGoesToTheParent() {
		activity = openMain(R.id.buttonHome);
		assertScreen(HomeFragment.class, R.id.buttonHome, R.drawable.button_home_pressed);

		activity.findViewById(R.id.buttonActions).performClick();
		assertScreen(ActionsFragment.class, R.id.buttonActions, R.drawable.button_actions_pressed);
		activity.findViewById(R.id.buttonAbout).performClick();
		// About is a child of Actions, so the Actions button stays pressed.
		assertScreen(AboutFragment.class, R.id.buttonActions, R.drawable.button_actions_pressed);
		activity.onBackPressed();
		assertScreen(ActionsFragment.class, R.id.buttonActions, R.drawable.button_actions_pressed);
		activity.onBackPressed();
		assertScreen(HomeFragment.class, R.id.buttonHome, R.drawable.button_home_pressed);

		activity.findViewById(R.id.buttonSettings).performClick();
		assertScreen(SettingsFragment.class, R.id.buttonSettings, R.drawable.button_settings_pressed);
		activity.findViewById(R.id.buttonShowLog).performClick();
		// Log is opened from Settings, yet the test expects the Actions button to show as pressed.
		assertScreen(LogFragment.class, R.id.buttonActions, R.drawable.button_actions_pressed);
		activity.onBackPressed();
		assertScreen(SettingsFragment.class, R.id.buttonSettings, R.drawable.button_settings_pressed);
		activity.onBackPressed();
		assertScreen(HomeFragment.class, R.id.buttonHome, R.drawable.button_home_pressed);

		activity.findViewById(R.id.buttonMap).performClick();
		assertScreen(LiveSafeMapFragment.class, R.id.buttonMap, R.drawable.button_map_pressed);
		activity.onBackPressed();
		assertScreen(HomeFragment.class, R.id.buttonHome, R.drawable.button_home_pressed);
		// Back from Home leaves the app.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
