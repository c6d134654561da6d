/*
 * A long-running service that records each GPS fix and, on a repeating Handler timer, posts the
 * newest one to the configured server; alarm start and stop are posted the same way. Uploads are
 * form-encoded POSTs, run one at a time on a background executor, and their outcome is logged and
 * counted back on the main thread. Settings come from the default shared preferences. Other
 * classes reach the service, its alarm controller, its live timer and its log through the static
 * instance that onCreate sets and onDestroy clears.
 */
package com.oblabex.lib.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.oblabex.LiveSafeMapFragment;
import com.oblabex.R;
import com.oblabex.lib.livetimer.LiveTimer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background service: tracks the position and reports it to the server, and holds the alarm
 * controller, the live timer and the log. There is one instance, reached through getInstance().
 */
public class LocationService extends Service {

	/** Location interval in minutes while none is set. */
	public static final int DEFAULT_LOCATION_INTERVAL = 5;
	/** Location interval during an alarm, in milliseconds. */
	public static final long ALARM_LOCATION_INTERVAL = 30 * 1000L;
	/**
	 * The two notification ids are distinct, so a notification posted under one does not replace
	 * the other.
	 */
	private static final int NOTIFICATION_ONGOING_ID = 1;
	private static final int NOTIFICATION_FAILED_UPLOAD_ID = 2;

	/**
	 * This field is static so that activities and fragments can reach the running service without
	 * binding; onBind returns null.
	 */
	private static LocationService mInstance;
	private static boolean mServiceActive = false;

	private SharedPreferences mPrefs;
	private Handler mHandler;
	private ExecutorService mUploader;
	private LocationManager mLocationManager;
	private ToneGenerator mToneGenerator;
	private AlarmControler mAlarmController;
	private LocationServiceCallback mListener;
	private LiveTimer mLiveTimer;
	private LogDataSource mDatasource;
	private boolean mDemoMode = false;
	/**
	 * While set, the timer uses ALARM_LOCATION_INTERVAL instead of the user's minutes.
	 */
	private boolean mAlarmInterval = false;
	/**
	 * Records whether mTimerTick is scheduled, so that a change of interval reschedules only a
	 * timer that is already running.
	 */
	private boolean mTimerRunning = false;
	/** A fix came since the last timer tick. */
	private boolean mNewLocation = false;
	private Location mLastKnowLocation;
	private int mFailedUploads = 0;
	private int mFailedLocationDetections = 0;
	private Calendar mFailedUploadDate;
	private Calendar mFailedLocationDetectionDate;

	public static boolean isServiceActive() {
		return mServiceActive;
	}

	public static LocationService getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mHandler = new Handler();
		// A single thread runs the uploads one at a time, in the order they were queued.
		mUploader = Executors.newSingleThreadExecutor();
		mLiveTimer = new LiveTimer();
		mDatasource = new LogDataSource(this);
		// Loads the saved map zoom into LiveSafeMapFragment's static field, and keeps the field's
		// current value when nothing is saved.
		LiveSafeMapFragment.mZOOMLevel = mPrefs.getFloat(getString(R.string.preference_mapzoomlevel_key), LiveSafeMapFragment.mZOOMLevel);

		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Asks for GPS updates at most once a second, with no minimum distance; mLocationListener
		// records each fix.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);

		// The instance is published only after every field above has been set.
		mInstance = this;
		mServiceActive = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The instance is cleared first, so uploads that finish later are dropped by uploadDone.
		mServiceActive = false;
		mInstance = null;
		stopServiceTimer();
		mLiveTimer.stopLiveTimer();
		mLocationManager.removeUpdates(mLocationListener);
		// shutdown lets queued uploads finish but accepts no new ones.
		mUploader.shutdown();
		mDatasource.close();
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** Runs the service in the foreground with this ongoing notification. */
	public void setNotification(Notification notification) {
		startForeground(NOTIFICATION_ONGOING_ID, notification);
	}

	public int getNoficationFailedUploadID() {
		return NOTIFICATION_FAILED_UPLOAD_ID;
	}

	public void activateDemoMode() {
		mDemoMode = true;
	}

	public boolean getDemoModeActive() {
		return mDemoMode;
	}

	public void setAlarmController(AlarmControler alarmController) {
		mAlarmController = alarmController;
	}

	public AlarmControler getAlarmController() {
		return mAlarmController;
	}

	public void setListener(LocationServiceCallback listener) {
		mListener = listener;
	}

	public LiveTimer getLiveTimer() {
		return mLiveTimer;
	}

	public LogDataSource getDatasource() {
		return mDatasource;
	}

	public Location getLastKnowLocation() {
		return mLastKnowLocation;
	}

	public void vibrate(long milliseconds) {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(milliseconds);
	}

	public void playAlarmSound() {
		// The ToneGenerator is created on first use and reused after that.
		if (mToneGenerator == null) {
			mToneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
		}
		mToneGenerator.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 500);
	}

	/**
	 * Sound and vibration both default to on. The alarm number defaults to empty, which
	 * callAlarmNumber treats as no number.
	 */
	public boolean useAlarmSound() {
		return mPrefs.getBoolean(getString(R.string.preference_alarmsound_key), true);
	}

	public boolean useAlarmVibrate() {
		return mPrefs.getBoolean(getString(R.string.preference_alarmvibrate_key), true);
	}

	public String getAlarmNumber() {
		return mPrefs.getString(getString(R.string.preference_alarmnumber_key), "");
	}

	/** In minutes. */
	public int getUserLocationInterval() {
		return mPrefs.getInt(getString(R.string.preference_locationinterval_key), DEFAULT_LOCATION_INTERVAL);
	}

	public String getServerAddress() {
		return mPrefs.getString(getString(R.string.preference_server_key), getString(R.string.server_default));
	}

	/** Dials the alarm number; does nothing without one. */
	public void callAlarmNumber() {
		String number = getAlarmNumber();
		if (number.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		// A service has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** Asks the GPS for a fix now and reports it; with the GPS off the listener is told. */
	public void requestLocationFromGPS() {
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (mListener != null) {
				mListener.GPSModuleOff();
			}
			return;
		}
		// The single fix goes to mSendNowListener, which posts it straight away instead of waiting
		// for the timer. A null looper means the calling thread's looper is used.
		mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mSendNowListener, null);
	}

	/** Reports the newest position every location interval. */
	public void startServiceTimer() {
		// Any pending tick is removed first, so a repeated call restarts the wait from now instead
		// of adding a second tick.
		mHandler.removeCallbacks(mTimerTick);
		mHandler.postDelayed(mTimerTick, getLocationInterval());
		mTimerRunning = true;
	}

	public void stopServiceTimer() {
		mHandler.removeCallbacks(mTimerTick);
		mTimerRunning = false;
	}

	/** The short alarm interval applies until {@link #restoreUserLocationInterval()}. */
	public void setAlarmLocationInterval() {
		mAlarmInterval = true;
		if (mTimerRunning) {
			// Restarting the timer applies the new interval at once, not after the current wait
			// ends.
			startServiceTimer();
		}
	}

	public void restoreUserLocationInterval() {
		mAlarmInterval = false;
		if (mTimerRunning) {
			startServiceTimer();
		}
	}

	private long getLocationInterval() {
		// The user interval is in minutes, so 5 becomes 5 * 60 * 1000 = 300,000 ms; during an
		// alarm the interval is 30,000 ms.
		return mAlarmInterval ? ALARM_LOCATION_INTERVAL : getUserLocationInterval() * 60 * 1000L;
	}

	public int getFailedUploads() {
		return mFailedUploads;
	}

	public Calendar getFailedLocationUploadDate() {
		return mFailedUploadDate;
	}

	public int getFailedLocationDetections() {
		return mFailedLocationDetections;
	}

	public Calendar getFailedLocationDetectionDate() {
		return mFailedLocationDetectionDate;
	}

	/** Sends the alarm state ("start" or "stop") with the last known position, if any. */
	public void postAlarm(String state) {
		if (mLastKnowLocation == null) {
			upload("alarm", "alarm " + state, "state", state);
		} else {
			upload("alarm", "alarm " + state, "state", state,
					"latitude", String.valueOf(mLastKnowLocation.getLatitude()),
					"longitude", String.valueOf(mLastKnowLocation.getLongitude()));
		}
	}

	private void postLocation(Location location) {
		upload("location", "location " + location.getLatitude() + ", " + location.getLongitude(),
				"latitude", String.valueOf(location.getLatitude()),
				"longitude", String.valueOf(location.getLongitude()),
				"accuracy", String.valueOf(location.getAccuracy()),
				"time", String.valueOf(location.getTime()));
	}

	/**
	 * Posts the stored user and the given name/value pairs, form-encoded, to the server's path off
	 * the main thread. The result is logged, and a failure counted, on the main thread.
	 */
	private void upload(String path, final String description, String... fields) {
		// The path is appended to the stored server address, with a slash between them.
		final String address = getServerAddress() + "/" + path;
		final StringBuilder body = new StringBuilder();
		try {
			// Every report carries the stored username and password. The extra fields alternate
			// name and value, so the pair "state", "start" adds &state=start. Only values are
			// URL-encoded; names are appended as given.
			body.append("username=").append(URLEncoder.encode(mPrefs.getString(getString(R.string.preference_username_key), ""), "UTF-8"));
			body.append("&password=").append(URLEncoder.encode(mPrefs.getString(getString(R.string.preference_password_key), ""), "UTF-8"));
			for (int i = 0; i < fields.length; i += 2) {
				body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
		} catch (IOException e) {
			// URLEncoder.encode declares UnsupportedEncodingException. UTF-8 is a charset every
			// Java platform must support, so the exception is wrapped instead of declared.
			throw new IllegalStateException(e);
		}
		mUploader.execute(new Runnable() {
			@Override
			public void run() {
				// The network call runs on the uploader thread. Its result is posted to mHandler,
				// so the log and the counters are changed only on the main thread.
				final boolean sent = send(address, body.toString());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						uploadDone(description, sent);
					}
				});
			}
		});
	}

	/** True when the server answered 2xx. */
	private static boolean send(String address, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			// Connecting and reading each give up after ten seconds, and that counts as a failed
			// upload.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			connection.disconnect();
			// Any code outside 200–299, such as 401 or 500, gives false, and so does any I/O
			// error.
			return code >= 200 && code < 300;
		} catch (IOException e) {
			return false;
		}
	}

	private void uploadDone(String description, boolean sent) {
		// A result that comes after this service was destroyed is dropped.
		if (mInstance != this) {
			return;
		}
		// Every upload leaves one log line, sent or failed, with the description filled into the
		// string resource.
		mDatasource.addLogItem(getString(sent ? R.string.log_reportsent : R.string.log_reportfailed, description));
		if (!sent) {
			// Failures are counted and time-stamped for the getters above; nothing shown here
			// resets the count.
			mFailedUploads++;
			mFailedUploadDate = Calendar.getInstance();
			if (mListener != null) {
				mListener.onLocationUploadFailed();
			}
		}
	}

	private final Runnable mTimerTick = new Runnable() {
		@Override
		public void run() {
			// A tick posts the newest fix only if one arrived since the previous tick; otherwise
			// it counts a failed detection. This way the timer never sends the same fix twice.
			if (mNewLocation) {
				mNewLocation = false;
				postLocation(mLastKnowLocation);
			} else {
				mFailedLocationDetections++;
				mFailedLocationDetectionDate = Calendar.getInstance();
				if (mListener != null) {
					mListener.onLocationDetectionFailed();
				}
			}
			// The interval is read again on each reschedule.
			mHandler.postDelayed(this, getLocationInterval());
		}
	};

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Every fix replaces the last known location and is marked as new for the next timer
			// tick.
			mLastKnowLocation = location;
			mNewLocation = true;
			if (mListener != null) {
				mListener.newLocation(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** The fix asked for by {@link #requestLocationFromGPS()} is reported at once. */
	private final LocationListener mSendNowListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// This listener only posts the fix; mLastKnowLocation and mNewLocation are left to
			// mLocationListener.
			postLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
}
