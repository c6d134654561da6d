/*
 * Drives the live timer through the main screen. setTimer opens the actions screen, presses the
 * live-timer button and starts a one-minute timer from its dialog. Each test then lets time pass
 * with idle and checks the timer, the countdown dialog returned by LiveTimerDialog.getInstance(),
 * the vibration and the service's alarm controller. The timer and the alarm state are read through
 * LocationService.getInstance(), not through the activity. setTimer must run first in each test
 * because it fills the activity and timer fields.
 */
package com.oblabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.oblabex.lib.livetimer.LiveTimer;
import com.oblabex.lib.livetimer.LiveTimerDialog;
import com.oblabex.lib.services.LocationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LiveTimerTest extends AppTestBase {

	/**
	 * Set by setTimer, so it is null in any test that has not called it.
	 */
	private LiveSafeActivity activity;
	private LiveTimer timer;

	/**
	 * The idle(0) after the click lets the dialog or toast that the click leads to appear before
	 * the caller checks for it.
	 */
	private void pressLiveTimer() {
		activity.findViewById(R.id.buttonLiveTimer).performClick();
		idle(0);
	}

	/** Sets a one-minute timer through the activation dialog, which first refuses an empty value. */
	private void setTimer() {
		activity = openMain(R.id.buttonActions);
		timer = LocationService.getInstance().getLiveTimer();
		pressLiveTimer();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.buttonStart).performClick();
		assertEquals(app.getString(R.string.message_minutesinvalid), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing() && !timer.isActive());
		((EditText) dialog.findViewById(R.id.editTextMinutes)).setText("1");
		dialog.findViewById(R.id.buttonStart).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(timer.isActive());
	}

	@Test
	public void timerRunsOutAndTheDialogStartsTheAlarmUnlessAnswered() {
		setTimer();
		idle(60 * 1000);
		assertFalse(timer.isActive());
		// Read before any more time passes: the dialog must already exist when the timer has just
		// run out.
		LiveTimerDialog dialog = LiveTimerDialog.getInstance();
		idle(1000);
		assertEquals("29", ((TextView) dialog.findViewById(R.id.textViewSeconds)).getText().toString());
		assertEquals(500, lastVibration());

		// Answering "safe" closes the dialog, starts the timer again and leaves the alarm off.
		dialog.findViewById(R.id.buttonSafe).performClick();
		idle(0);
		assertNull(LiveTimerDialog.getInstance());
		assertTrue(timer.isActive());
		assertFalse(LocationService.getInstance().getAlarmController().getAlarmActive());

		// This waits 60 s for the restarted timer, 1 s of margin, and then the whole countdown
		// with no answer. Only then is the alarm on. The 1000 ms vibration tells the alarm apart
		// from the 500 ms countdown warning.
		idle((61 + LiveTimerDialog.COUNTDOWN_SECONDS) * 1000);
		assertNull(LiveTimerDialog.getInstance());
		assertTrue(LocationService.getInstance().getAlarmController().getAlarmActive());
		assertEquals(1000, lastVibration());

		// While the alarm is on, the button gives a toast and opens no dialog.
		pressLiveTimer();
		assertEquals(app.getString(R.string.message_livetimeralarmactive), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theButtonStopsARunningTimer() {
		setTimer();
		pressLiveTimer();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(timer.isActive());
		// Ten minutes is far past the one-minute timer, so a null instance shows that no countdown
		// ever opened.
		idle(10 * 60 * 1000);
		assertNull(LiveTimerDialog.getInstance());
	}

	@Test
	public void timerRunningOutWithNoMainScreenOpensNoDialog() {
		setTimer();
		// The main screen goes away before the timer runs out. The timer still ends, but the test
		// expects no dialog without that screen.
		main.pause().stop().destroy();
		idle(60 * 1000);
		assertFalse(timer.isActive());
		assertNull(LiveTimerDialog.getInstance());
	}
}
