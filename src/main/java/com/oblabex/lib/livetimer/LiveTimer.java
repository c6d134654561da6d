/*
 * One-shot countdown of whole minutes on a main-looper Handler. Starting posts a single Runnable
 * that clears the active flag and then tells the listener. Starting again or stopping removes any
 * pending Runnable first, so at most one is queued at a time.
 */
package com.oblabex.lib.livetimer;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs for a number of minutes, then stops and tells its listener. Timed on the main looper.
 */
public class LiveTimer {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LiveTimerListener mListener;
	private boolean mActive = false;
	private int mMinutes;

	private final Runnable mTimeUp = new Runnable() {
		@Override
		public void run() {
			mActive = false;
			if (mListener != null) {
				mListener.LiveTimerTriggered();
			}
		}
	};

	public void setListener(LiveTimerListener listener) {
		mListener = listener;
	}

	public void startLiveTimer(int minutes) {
		mHandler.removeCallbacks(mTimeUp);
		mMinutes = minutes;
		mActive = true;
		// The 1000L makes the product a long number of milliseconds, so 30 minutes gives
		// 1,800,000.
		mHandler.postDelayed(mTimeUp, minutes * 60 * 1000L);
	}

	/** Starts the timer again for the minutes it was last started with. */
	public void restartLiveTimer() {
		startLiveTimer(mMinutes);
	}

	public void stopLiveTimer() {
		mHandler.removeCallbacks(mTimeUp);
		mActive = false;
	}

	public boolean isActive() {
		return mActive;
	}
}
