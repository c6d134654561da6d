/*
 * Shared setup for the app tests. start() runs LauncherActivity, builds LocationService from the
 * intent that activity started, and returns the next activity intent; openMain stores a user and
 * password and launches that intent as LiveSafeActivity. Helpers advance Robolectric's main looper
 * and poll for work finished on other threads. After each test the report server is stopped and a
 * running service is destroyed.
 */
package com.oblabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.oblabex.lib.services.LocationService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import reportserver.ReportServer;

/** Starts the app as Android would, with Robolectric as its host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected final Application app = RuntimeEnvironment.getApplication();
	protected ServiceController<LocationService> service;
	protected ActivityController<LiveSafeActivity> main;
	protected ReportServer server;

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	protected void putString(int key, String value) {
		prefs().edit().putString(app.getString(key), value).commit();
	}

	/** Starts LauncherActivity and creates the service from its recorded intent; returns the screen it opens. */
	protected Intent start(String username) {
		putString(R.string.preference_username_key, username);
		Robolectric.buildActivity(LauncherActivity.class).setup();
		// The service is only created, not started, from the intent that LauncherActivity
		// recorded, so its static instance exists before the main activity runs.
		service = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create();
		return nextActivity();
	}

	/** The main screen after a start with a stored user, on the given screen's bar button. */
	protected LiveSafeActivity openMain(int barButtonId) {
		putString(R.string.preference_password_key, "secret");
		main = Robolectric.buildActivity(LiveSafeActivity.class, start("anna")).setup();
		LiveSafeActivity activity = main.get();
		activity.findViewById(barButtonId).performClick();
		idle(0);
		return activity;
	}

	/** Starts the report server stand-in on a free port and points the app's setting at it. */
	protected void startServer() throws IOException {
		server = ReportServer.start(0);
		putString(R.string.preference_server_key, "http://localhost:" + server.getPort());
	}

	/** Idles the main looper, uploads included, until the stand-in holds count reports. */
	protected List<Map<String, String>> awaitReports(int count) {
		// Polls at most 300 times with a 10 ms sleep, about three seconds in all. Each round also
		// runs idle(0), so results posted from the uploader thread are handled.
		for (int i = 0; i < 300 && server.getReports().size() < count; i++) {
			idle(0);
			sleep(10);
		}
		idle(0);
		return server.getReports();
	}

	/** Idles the main looper, work posted from other threads included, until an activity is started. */
	protected Intent nextActivity() {
		for (int i = 0; i < 300; i++) {
			// Each round also moves the clock on 100 ms so that delayed posts can fire; after 300
			// rounds the method gives up with an AssertionError.
			idle(100);
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			sleep(10);
		}
		throw new AssertionError("no activity started");
	}

	protected long lastVibration() {
		return shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds();
	}

	protected static void idle(long milliseconds) {
		// idleFor moves the looper's clock forward and runs every task that is due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
	}

	protected static void sleep(long milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void stopService() {
		if (server != null) {
			server.stop();
		}
		// The service is destroyed only while its static instance is set, so a service that has
		// already been destroyed is not destroyed again.
		if (service != null && LocationService.getInstance() != null) {
			service.destroy();
		}
	}
}
