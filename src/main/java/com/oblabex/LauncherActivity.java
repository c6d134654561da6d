package com.oblabex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import com.oblabex.lib.livetimer.LiveTimerDialog;
import com.oblabex.lib.livetimer.LiveTimerListener;
import com.oblabex.lib.services.AlarmControler;
import com.oblabex.lib.services.LocationService;
import com.oblabex.lib.services.LocationServiceCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * LauncherActivity, should display a loading screen while confirming that the service has loaded.
 *
 */
@SuppressLint("SimpleDateFormat")
public class LauncherActivity extends Activity {

	/** Handler used to post work from the wait thread to the UI thread. */
	private Handler mHandler;
	
	/** Wait thread polls until the service is deemed active. */
	private ServiceWaitThread mThread;
	
	/**
	 * If the service is already active, this goes straight to the transition and the wait thread's
	 * callback setup does not run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher);
		
		mHandler = new Handler();

		if ( LocationService.isServiceActive() ) {
			onServiceReady();
		}  else {
			// The service starts asynchronously, so readiness is polled on a background thread
			// instead of blocking the UI thread.
			startService(new Intent(this, LocationService.class));
			mThread = new ServiceWaitThread();
			mThread.start();
		}
	}

	/**
	 * Assume that we have a running an initiated {@link LocationService}
	 * instance. Prepare GUI etc...
	 */
	protected void onServiceReady() {
		// Transition from login method over to the destination
		final Intent transitionIntent;
		
		String username = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(getString(R.string.preference_username_key), "");
		// Any non-empty stored username counts as logged in. "demo" also enables demo mode, which
		// makes alarm start and the send-now button skip GPS requests, dialing and server posts.
		if ( username.length() > 0) {
			
			if (username.equals("demo")) {
				LocationService.getInstance().activateDemoMode();
			}
			 transitionIntent = new Intent(this, LiveSafeActivity.class);
		} else {
			 transitionIntent = new Intent(this, LoginActivity.class);
		}
		
		// Create a visual delay between the log-in screen and the actual map
		// activity. The delay is only ~1sec
		mHandler.postDelayed(new Runnable() {				
			public void run() {
				startActivity(transitionIntent);
				// Finishing keeps the loading screen off the back stack.
				LauncherActivity.this.finish();
			}
		}, 1000);
	}
	
	/**
	 * Fill in the classes callbacks.
	 */
	public static void initAlarmController(final Context context) {
		// Replaces whatever controller the service holds. LiveSafeActivity may have no instance
		// while no UI is shown, so every UI update is null-guarded.
		AlarmControler ac = new AlarmControler() {
			
			@Override
			public void alarmStarted() {
				// Demo mode suppresses only the GPS request, the call and the server post.
				// Vibration and the message still happen.
				if (!LocationService.getInstance().getDemoModeActive()) {
					// Set GPS to full. Disable application updates
					LocationService.getInstance().requestLocationFromGPS();
					// Dial alarm number.
					LocationService.getInstance().callAlarmNumber();
					// Send a message about an alarm-start to the LiveSafe server.
					LocationService.getInstance().postAlarm("start");
				}
				
				if (LocationService.getInstance().useAlarmVibrate())
					LocationService.getInstance().vibrate(1000);
				
				if (LiveSafeActivity.getInstance()!=null ) {
					LiveSafeActivity.getInstance().displayMessage(context.getString(R.string.message_alarmstart), Toast.LENGTH_SHORT);
					LiveSafeActivity.getInstance().updateSOSButton();
				}
			}

			@Override
			public void countdownUpdate() {
				if (LocationService.getInstance().useAlarmSound() )
					LocationService.getInstance().playAlarmSound();	
				
				if (LocationService.getInstance().useAlarmVibrate())
					LocationService.getInstance().vibrate(500);
				
				if (LiveSafeActivity.getInstance()!=null )
					LiveSafeActivity.getInstance().updateSOSButton();
			}
				
			@Override
			public void alarmStoped() {
				
				// Undoes the alarm location interval set in alarmTriggered.
				LocationService.getInstance().restoreUserLocationInterval();
				// Send a message about an alarm-stop to the LiveSafe server, unless demo mode skipped the start.
				if (!LocationService.getInstance().getDemoModeActive())
					LocationService.getInstance().postAlarm("stop");
				if (LiveSafeActivity.getInstance()!=null ) {
					LiveSafeActivity.getInstance().displayMessage(context.getString(R.string.message_alarmstop), Toast.LENGTH_SHORT);
					LiveSafeActivity.getInstance().updateSOSButton();
				}
			}

			@Override
			public void alarmTriggered() {
				// The alarm location interval applies from the start of the countdown, not only
				// once the alarm starts.
				LocationService.getInstance().setAlarmLocationInterval();
				
				if (LocationService.getInstance().useAlarmSound() )
					LocationService.getInstance().playAlarmSound();
				
				if (LocationService.getInstance().useAlarmVibrate())
					LocationService.getInstance().vibrate(500);
						
				if (LiveSafeActivity.getInstance()!=null ) 
					LiveSafeActivity.getInstance().updateSOSButton();
			}

			@Override
			public void alarmTriggerCancel() {
				if (LiveSafeActivity.getInstance()!=null ){
					LiveSafeActivity.getInstance().displayMessage(context.getString(R.string.message_alarmcancel), Toast.LENGTH_SHORT);
					LiveSafeActivity.getInstance().updateSOSButton();
				}
			}	
		};
		LocationService.getInstance().setAlarmController(ac);
	}

	private void initLocationServiceCallback() {
		LocationService.getInstance().setListener(new LocationServiceCallback() {

			@Override
			public void newLocation(Location loc) {
				// With no map fragment shown, the location is not passed to the map.
				if (LiveSafeMapFragment.getInstance()!=null )
					LiveSafeMapFragment.getInstance().setLocation(loc, LiveSafeMapFragment.mZOOMLevel, true);
				
			}

			@Override
			public void GPSModuleOff() {
				if (LiveSafeActivity.getInstance() != null)
					LiveSafeActivity.getInstance().createActivateLocationSettings();	
			}
			
			@Override
			public void onLocationUploadFailed() {
				// Both failure kinds build the same notification with both counters, so it always
				// shows the combined state.
				displayFailedToUploadNotification(
						LocationService.getInstance().getFailedUploads(),
						LocationService.getInstance().getFailedLocationDetections(),
						LocationService.getInstance().getFailedLocationUploadDate(),
						LocationService.getInstance().getFailedLocationDetectionDate());
			}

			@Override
			public void onLocationDetectionFailed() {
				displayFailedToUploadNotification(
						LocationService.getInstance().getFailedUploads(),
						LocationService.getInstance().getFailedLocationDetections(),
						LocationService.getInstance().getFailedLocationUploadDate(),
						LocationService.getInstance().getFailedLocationDetectionDate());
			}

			});
	}
	
	private void initLiveTimerCallback() {
		LiveTimerListener liveTimerListener = new LiveTimerListener() {
			@Override
			public void LiveTimerTriggered() {
				// Opens the dialog only if none is shown, so repeated triggers do not stack
				// dialogs, and only while the main screen exists.
				if (LiveTimerDialog.getInstance() == null && LiveSafeActivity.getInstance() != null) {
					LiveSafeActivity.getInstance().showLiveTimerDialog();
				}
			}
		};		
		LocationService.getInstance().getLiveTimer().setListener(liveTimerListener);
	}
	

	/**
	 * Builds the ongoing notification and hands it to the {@link LocationService}.
	 */
	private void buildNotification () {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.app_icon)
		.setContentTitle(getString(R.string.app_name))
		.setContentText(getString(R.string.app_name))
		.setOngoing(true);
			
		Intent resultIntent = new Intent(this, LauncherActivity.class);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		
		// Adds the back stack for the Intent (but not the Intent itself)
	    stackBuilder.addParentStack(LauncherActivity.class);
	    
	    // Adds the Intent that starts the Activity to the top of the stack
	    stackBuilder.addNextIntent(resultIntent);
	    
	    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this launcher
	    // intent and updates it in place.
	    PendingIntent resultPendingIntent =
	            stackBuilder.getPendingIntent(
	                0,
	                PendingIntent.FLAG_UPDATE_CURRENT
	            );
	    mBuilder.setContentIntent(resultPendingIntent);
	    
		// Handed to the service and not posted here.
		LocationService.getInstance().setNotification(mBuilder.build());
	}
	
	/**
	 * Display a notification message to the user stating that it was unable to send
	 * messages to the server.
	 */
	private void displayFailedToUploadNotification(int failedUploads, int failedLocationDetection, Calendar lastFailedUpload, Calendar lastFailedDetection) {
		// 24-hour time first, then day-month-year.
		SimpleDateFormat dateFormat = new SimpleDateFormat ("HH:mm:ss dd-MM-yyyy");
		
		Calendar lastFailedDate;
		// Uses the later of the two failure times. If neither was recorded, the current time is
		// used.
		if (lastFailedUpload != null && lastFailedDetection != null) {
			if (lastFailedUpload.getTimeInMillis() > lastFailedDetection.getTimeInMillis() ) {
				lastFailedDate =  lastFailedUpload;
			} else {
				lastFailedDate = lastFailedDetection;
			}
		} else if (lastFailedUpload != null) {
			lastFailedDate = lastFailedUpload;
		} else if (lastFailedDetection != null) {
			lastFailedDate = lastFailedDetection;
		} else {
			lastFailedDate = Calendar.getInstance();
		}
		
		// Argument order is detections, uploads, then date. It must match the placeholders in the
		// string resource.
		String messageText = String.format(getString(R.string.notification_locationfail_body),  failedLocationDetection , failedUploads, dateFormat.format(lastFailedDate.getTime()) );
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext())
		.setSmallIcon(R.drawable.notification_error_icon)
		.setContentTitle(getString(R.string.notification_locationfail_title))
		.setContentText(messageText)
		.setOngoing(false);
	
		Intent resultIntent = new Intent(getApplicationContext(), LauncherActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
		stackBuilder.addParentStack(LauncherActivity.class);
	    stackBuilder.addNextIntent(resultIntent);
	    
	    PendingIntent resultPendingIntent =
	            stackBuilder.getPendingIntent(
	                0,
	                PendingIntent.FLAG_UPDATE_CURRENT
	            );
	    
	    mBuilder.setContentIntent(resultPendingIntent);
	    
	    Notification mActiveNotification = mBuilder.build();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed ID from the service makes each failure replace the previous notification instead
		// of adding another. setOngoing(false) lets the user dismiss it.
		notificationManager.notify(LocationService.getInstance().getNoficationFailedUploadID(), mActiveNotification);
	}
	
	/**
	 * Wait thread polls until the {@link LocationService} has been deemed active,
	 * then finishes the initialization on the UI thread.
	 */
	private class ServiceWaitThread extends Thread {
		@Override
		public void run() {
			// if the service has not bee initialized before then
			// wait until it is considered active.
			while ( !LocationService.isServiceActive() ) {
                try {
                        // Polls every 30 ms.
                        Thread.sleep(30);
                } catch (InterruptedException e) {
                        // An interrupt ends the thread with an exception, and no transition
                        // happens.
                        throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
			}
			
			// Add additional initialization and callback references.
			LauncherActivity.this.mHandler.post(new Runnable() {
				@Override
				public void run() {				
					// Populate required call-back objects			
					LauncherActivity.initAlarmController(getApplicationContext());
					LauncherActivity.this.initLocationServiceCallback();	
					LauncherActivity.this.initLiveTimerCallback();
					LauncherActivity.this.buildNotification ();
					// transition
					LauncherActivity.this.onServiceReady();
				}
			});
			// Cleared from the wait thread right after posting, possibly before the posted work
			// has run.
			mThread = null;
		}
	}
}
