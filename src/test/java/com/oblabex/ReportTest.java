/*
 * Checks that positions reach the report server and appear in the log. startServer and
 * awaitReports collect each POST as a map of its form fields plus "type". Send-now waits for a GPS
 * fix and posts it, and the periodic timer posts again every INTERVAL. An upload to a closed port
 * is counted as a failed upload and shows up in a notification text. A disabled GPS provider makes
 * send-now ask the user to open the location settings.
 */
package com.oblabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblabex.lib.services.LocationService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

public class ReportTest extends AppTestBase {

	/**
	 * The interval is in minutes, so it becomes milliseconds: a value of 5, for example, gives 5 *
	 * 60 * 1000 = 300000.
	 */
	private static final long INTERVAL = LocationService.DEFAULT_LOCATION_INTERVAL * 60 * 1000L;

	@Test
	public void sendNowAndTheTimerReportThePositionAndTheLogListsThem() throws Exception {
		startServer();
		LiveSafeActivity activity = openMain(R.id.buttonActions);
		activity.findViewById(R.id.buttonSendNow).performClick();
		MapTest.simulateFix(activity, 51.5, 4.25);
		// The fields arrive as decoded strings, so latitude 51.5 is checked as "51.5".
		Map<String, String> now = awaitReports(1).get(0);
		assertEquals("location", now.get("type"));
		assertEquals("anna", now.get("username"));
		assertEquals("secret", now.get("password"));
		assertEquals("51.5", now.get("latitude"));
		assertEquals("4.25", now.get("longitude"));

		// After one interval a second report arrives and no detection has failed. The next
		// interval brings no new fix, and the count of failed detections goes up to 1.
		idle(INTERVAL);
		assertEquals(2, awaitReports(2).size());
		assertEquals(0, LocationService.getInstance().getFailedLocationDetections());
		idle(INTERVAL);
		assertEquals(1, LocationService.getInstance().getFailedLocationDetections());

		for (int i = 0; i < 10; i++) {
			// Added straight to the datasource, so these entries are not sent anywhere.
			LocationService.getInstance().getDatasource().addLogItem("item " + i);
		}
		activity.findViewById(R.id.buttonSettings).performClick();
		idle(0);
		activity.findViewById(R.id.buttonShowLog).performClick();
		idle(0);
		ListView list = (ListView) activity.findViewById(R.id.listViewLogs);
		Spinner limit = (Spinner) activity.findViewById(R.id.spinnerLogItemsLimit);
		// The default limit shows 10 entries, newest first, so "item 9" is at the top.
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().endsWith("item 9"));
		// The second limit option shows 12 entries: the 10 items and 2 that the service logged
		// earlier. The oldest, at index 11, is the report-sent line for the send-now fix.
		limit.setSelection(1);
		idle(0);
		assertEquals(12, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(11).toString().endsWith(app.getString(R.string.log_reportsent, "location 51.5, 4.25")));
		activity.findViewById(R.id.buttonClearLog).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(LocationService.getInstance().getDatasource().getLogItems(10).isEmpty());
	}

	@Test
	public void failuresAreCountedAndShownInTheNotification() throws Exception {
		// Port 0 picks a free port. Closing the socket straight away leaves nothing listening
		// there, so the upload is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		putString(R.string.preference_server_key, "http://localhost:" + closed.getLocalPort());
		LiveSafeActivity activity = openMain(R.id.buttonActions);
		// One interval with no fix gives the "1 failed location detections" that the notification
		// text later shows.
		idle(INTERVAL);
		activity.findViewById(R.id.buttonSendNow).performClick();
		MapTest.simulateFix(activity, 51.5, 4.25);
		// The loop runs idle and sleeps 10 ms per round, for at most 300 rounds (about 3 s), and
		// stops as soon as a failed upload is counted.
		for (int i = 0; i < 300 && LocationService.getInstance().getFailedUploads() == 0; i++) {
			idle(0);
			sleep(10);
		}
		assertEquals(1, LocationService.getInstance().getFailedUploads());
		Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
				.getNotification(LocationService.getInstance().getNoficationFailedUploadID());
		// The text starts with both counters: one failed detection from the empty interval and one
		// failed upload from the refused connection.
		assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).startsWith("1 failed location detections, 1 failed uploads"));
	}

	@Test
	public void gpsOffAsksToOpenTheLocationSettings() throws Exception {
		LiveSafeActivity activity = openMain(R.id.buttonActions);
		// With GPS off, send-now opens an AlertDialog instead of waiting for a fix.
		shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		activity.findViewById(R.id.buttonSendNow).performClick();
		idle(0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		// Any thread may ask.
		Thread thread = new Thread(activity::createActivateLocationSettings);
		thread.start();
		thread.join();
		idle(0);
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}
}
