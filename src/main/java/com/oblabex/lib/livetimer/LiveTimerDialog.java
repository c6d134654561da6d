/*
 * Each time the dialog is shown, it counts down COUNTDOWN_SECONDS, once a second, on its own
 * Handler. The listener is told of every tick, and of the timeout when the count reaches zero. The
 * safe button dismisses the dialog and restarts the LiveTimer passed in. While shown, the dialog
 * is reachable through a static field that onStart sets and onStop clears.
 */
package com.oblabex.lib.livetimer;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.oblabex.R;

/**
 * Shown when the live timer runs out: counts down on screen and times out unless the user answers
 * that they are safe, which starts the live timer again.
 */
public class LiveTimerDialog extends Dialog {

	/** Seconds the user has to answer. */
	public static final int COUNTDOWN_SECONDS = 30;

	private static LiveTimerDialog mInstance;
	/**
	 * new Handler() binds to the looper of the thread that builds the dialog.
	 */
	private final Handler mHandler = new Handler();
	private final TextView mTextViewSeconds;
	private LiveTimerDialogListeneren mListener;
	private int mSecondsLeft;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mSecondsLeft--;
			mTextViewSeconds.setText(String.valueOf(mSecondsLeft));
			// Starting from 30, the first tick shows 29 and the 29th shows 1. The 30th tick
			// reaches 0, so it dismisses the dialog and calls timeOut instead of dialogTick.
			if (mSecondsLeft > 0) {
				mHandler.postDelayed(this, 1000);
				mListener.dialogTick();
			} else {
				dismiss();
				mListener.timeOut();
			}
		}
	};

	public LiveTimerDialog(Context context, final LiveTimer liveTimer, int theme) {
		super(context, theme);
		setContentView(R.layout.live_timer_dialog);
		setTitle(R.string.dialog_livetimer_title);
		// The dialog is not cancelable, so Back cannot close it; only the button or the timeout
		// ends it.
		setCancelable(false);

		mTextViewSeconds = (TextView) findViewById(R.id.textViewSeconds);
		findViewById(R.id.buttonSafe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				liveTimer.restartLiveTimer();
			}
		});
	}

	/** The dialog while it shows, else null. */
	public static LiveTimerDialog getInstance() {
		return mInstance;
	}

	public void setListener(LiveTimerDialogListeneren listener) {
		mListener = listener;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mInstance = this;
		mSecondsLeft = COUNTDOWN_SECONDS;
		mTextViewSeconds.setText(String.valueOf(mSecondsLeft));
		mHandler.postDelayed(mTick, 1000);
	}

	@Override
	protected void onStop() {
		mHandler.removeCallbacks(mTick);
		mInstance = null;
		super.onStop();
	}
}
