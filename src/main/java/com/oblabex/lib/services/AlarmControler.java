/*
 * Drives the alarm through idle, triggered and active. triggerAlarm schedules a once-a-second
 * tick; each tick lowers the remaining seconds and either schedules itself again or calls
 * startAlarm. cancelAlarmTrigger and startAlarm remove any pending tick. Every change of state
 * calls the matching abstract hook so that a subclass can react.
 */
package com.oblabex.lib.services;

import android.os.Handler;
import android.os.Looper;

/**
 * State of the SOS alarm: idle, counting down (triggered) or active. The countdown is timed on the
 * main looper; subclasses fill in what each change does.
 */
public abstract class AlarmControler {

	/** Seconds between triggering and the start of the alarm. */
	public static final int COUNTDOWN_SECONDS = 5;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mAlarmActive = false;
	private boolean mAlarmTriggered = false;
	private int mSecondsTillAlarm = 0;

	/** Each second of the countdown: one second less, then the alarm at zero. */
	private final Runnable mCountdownTick = new Runnable() {
		@Override
		public void run() {
			mSecondsTillAlarm--;
			// Starting from 5, the ticks leave 4, 3, 2 and 1, each followed by a countdownUpdate.
			// The fifth tick, five seconds after triggering, reaches 0 and starts the alarm.
			if (mSecondsTillAlarm > 0) {
				mHandler.postDelayed(this, 1000);
				countdownUpdate();
			} else {
				startAlarm();
			}
		}
	};

	/** Called when the countdown starts. */
	public abstract void alarmTriggered();

	/** Called each second of the countdown. */
	public abstract void countdownUpdate();

	public abstract void alarmStarted();

	public abstract void alarmStoped();

	public abstract void alarmTriggerCancel();

	/** Starts the countdown to the alarm. */
	public void triggerAlarm() {
		mSecondsTillAlarm = COUNTDOWN_SECONDS;
		mAlarmTriggered = true;
		mHandler.postDelayed(mCountdownTick, 1000);
		alarmTriggered();
	}

	/** Ends any countdown and starts the alarm at once. */
	public void startAlarm() {
		// Removing the tick lets startAlarm be called early during a countdown without a later
		// tick starting the alarm a second time.
		mHandler.removeCallbacks(mCountdownTick);
		mAlarmTriggered = false;
		mAlarmActive = true;
		alarmStarted();
	}

	public void cancelAlarmTrigger() {
		mHandler.removeCallbacks(mCountdownTick);
		mAlarmTriggered = false;
		alarmTriggerCancel();
	}

	public void stopAlarm() {
		mAlarmActive = false;
		alarmStoped();
	}

	public boolean getAlarmActive() {
		return mAlarmActive;
	}

	public boolean getAlarmTriggered() {
		return mAlarmTriggered;
	}

	public int getSecondsTillAlarm() {
		return mSecondsTillAlarm;
	}
}
