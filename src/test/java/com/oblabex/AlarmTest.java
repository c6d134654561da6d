/*
 * Robolectric tests of the SOS button and the alarm controller, run through the real activity and
 * service. The main looper is advanced by hand to step through the five-second countdown, and a
 * local report server collects the form fields the service posts. The tests check the button's
 * text and background in each state, the vibration, the call intent, the toasts, the start and
 * stop reports, cancelling, and that Exit stops the service.
 */
package com.oblabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.oblabex.lib.services.AlarmControler;
import com.oblabex.lib.services.LocationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class AlarmTest extends AppTestBase {

	private void assertButton(Button sos, String text, int drawable) {
		// idle(0) runs the tasks already due, so the button shows the latest state before it is
		// read.
		idle(0);
		assertEquals(text, sos.getText().toString());
		assertEquals(drawable, shadowOf(sos.getBackground()).getCreatedFromResId());
	}

	@Test
	public void sosCountsDownThenStartsAndStopsTheAlarm() throws Exception {
		startServer();
		putString(R.string.preference_alarmnumber_key, "112");
		LiveSafeActivity activity = openMain(R.id.buttonHome);
		// A fix is needed so that the alarm reports carry a latitude and longitude.
		MapTest.simulateFix(activity, 51.5, 4.25);
		Button sos = (Button) activity.findViewById(R.id.buttonSOS);

		sos.performClick();
		// Right after the press, the button shows the full count of 5; one second later the first
		// tick has lowered it to 4.
		assertButton(sos, "5", R.drawable.sos);
		idle(1000);
		assertButton(sos, "4", R.drawable.sos);
		// No call is placed while the countdown runs.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Four more seconds make five in all, which brings the tick that reaches 0 and starts the
		// alarm.
		idle(4000);
		assertButton(sos, "SOS", R.drawable.sos_triggered);
		assertTrue(LocationService.getInstance().getAlarmController().getAlarmActive());
		assertEquals(1000, lastVibration());
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:112", call.getDataString());
		assertEquals(app.getString(R.string.message_alarmstart), ShadowToast.getTextOfLatestToast());
		// The upload runs on another thread, so the test waits until the server has received it.
		Map<String, String> start = awaitReports(1).get(0);
		assertEquals("start", start.get("state"));
		assertEquals("anna", start.get("username"));
		assertEquals("51.5", start.get("latitude"));

		sos.performClick();
		assertButton(sos, "SOS", R.drawable.sos);
		assertFalse(LocationService.getInstance().getAlarmController().getAlarmActive());
		// The second press stops the alarm and sends a stop report, again carrying the last fix.
		List<Map<String, String>> reports = awaitReports(2);
		assertEquals("stop", reports.get(1).get("state"));
		assertEquals("4.25", reports.get(1).get("longitude"));
	}

	@Test
	public void pressDuringCountdownCancelsIt() {
		LiveSafeActivity activity = openMain(R.id.buttonHome);
		Button sos = (Button) activity.findViewById(R.id.buttonSOS);
		sos.performClick();
		idle(2000);
		sos.performClick();
		assertButton(sos, "SOS", R.drawable.sos);
		assertEquals(app.getString(R.string.message_alarmcancel), ShadowToast.getTextOfLatestToast());
		// Idling well past the countdown shows that the cancelled tick never fires.
		idle(10000);
		AlarmControler alarm = LocationService.getInstance().getAlarmController();
		assertFalse(alarm.getAlarmActive() || alarm.getAlarmTriggered());
	}

	@Test
	public void startDuringCountdownEndsTheCountdown() {
		openMain(R.id.buttonHome);
		AlarmControler alarm = LocationService.getInstance().getAlarmController();
		alarm.triggerAlarm();
		idle(1000);
		// Calling startAlarm after one tick removes the remaining ticks, so stopping then leaves
		// nothing that could start the alarm again.
		alarm.startAlarm();
		alarm.stopAlarm();
		idle(10000);
		assertFalse(alarm.getAlarmActive() || alarm.getAlarmTriggered());
	}

	@Test
	public void sendAlertTriggersTheCountdownOnlyOnce() {
		LiveSafeActivity activity = openMain(R.id.buttonActions);
		activity.findViewById(R.id.buttonSendAlert).performClick();
		activity.findViewById(R.id.buttonSendAlert).performClick();
		idle(0);
		// The second press during the countdown is refused with a toast, and the countdown is not
		// restarted.
		assertEquals(app.getString(R.string.message_alarmalreadyactive), ShadowToast.getTextOfLatestToast());
		idle(AlarmControler.COUNTDOWN_SECONDS * 1000);
		assertTrue(LocationService.getInstance().getAlarmController().getAlarmActive());
	}

	@Test
	public void exitStopsTheService() {
		LiveSafeActivity activity = openMain(R.id.buttonActions);
		activity.findViewById(R.id.buttonExit).performClick();
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
