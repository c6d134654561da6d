/*
 * Checks the login, logout and settings screens. Each test types into their fields, presses their
 * buttons and reads back what ends up in shared preferences, in the activities started and in the
 * LocationService singleton. stored reads a preference by its key resource and gives "" when the
 * preference is unset, so "" in an assertion means nothing was saved. Invalid input is expected to
 * be refused with a toast and to store nothing, while valid input is saved in one press.
 */
package com.oblabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.oblabex.lib.services.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginSettingsTest extends AppTestBase {

	private String stored(int key) {
		return prefs().getString(app.getString(key), "");
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loginRefusesAnEmptyFieldThenStoresTheUserAndOpensTheMainScreen() {
		// start("") gives the launch intent with no user, which StartTest shows leads to
		// LoginActivity.
		Activity login = Robolectric.buildActivity(LoginActivity.class, start("")).setup().get();
		type(login, R.id.editTextUsername, "anna");
		// Only the username is filled in. The login is refused, and the username is not stored
		// either, so a partial login saves nothing.
		login.findViewById(R.id.buttonLogin).performClick();
		assertEquals(app.getString(R.string.message_loginempty), ShadowToast.getTextOfLatestToast());
		assertEquals("", stored(R.string.preference_username_key));

		type(login, R.id.editTextPassword, "secret");
		login.findViewById(R.id.buttonLogin).performClick();
		assertTrue(login.isFinishing());
		assertEquals("anna", stored(R.string.preference_username_key));
		assertEquals("secret", stored(R.string.preference_password_key));
		// The launcher is built again from the intent that the login started. With the stored user
		// it now routes to the main screen.
		Robolectric.buildActivity(LauncherActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals(LiveSafeActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void logoutClearsTheUserAndOpensLogin() {
		LiveSafeActivity activity = openMain(R.id.buttonActions);
		// Logout clears the stored username, starts LoginActivity and finishes the main screen,
		// all in one click.
		activity.findViewById(R.id.buttonLogout).performClick();
		assertEquals("", stored(R.string.preference_username_key));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedSettingsAreUsedByTheService() {
		LiveSafeActivity activity = openMain(R.id.buttonSettings);
		type(activity, R.id.editTextAlarmNumber, "0612345678");
		// An interval of 0 is refused. The alarm number typed beside it is not saved either, so
		// saving is all or nothing.
		type(activity, R.id.editTextLocationInterval, "0");
		activity.findViewById(R.id.buttonSaveSettings).performClick();
		assertEquals(app.getString(R.string.message_intervalinvalid), ShadowToast.getTextOfLatestToast());
		assertEquals("", stored(R.string.preference_alarmnumber_key));

		// An interval of 10 is accepted, and the service reads the saved values at once, with no
		// restart.
		type(activity, R.id.editTextLocationInterval, "10");
		((CheckBox) activity.findViewById(R.id.checkBoxAlarmSound)).setChecked(false);
		activity.findViewById(R.id.buttonSaveSettings).performClick();
		LocationService service = LocationService.getInstance();
		assertEquals(10, service.getUserLocationInterval());
		assertFalse(service.useAlarmSound());
		// callAlarmNumber starts an ACTION_CALL whose data is a tel: URI holding the stored
		// number.
		service.callAlarmNumber();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0612345678", call.getDataString());
	}
}
