/*
 * Reads a minute count from the dialog's field. A non-zero count starts the given LiveTimer with
 * it and closes the dialog; a zero or empty field shows a toast and leaves the dialog open.
 */
package com.oblabex.lib.livetimer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.oblabex.R;

/**
 * Asks for the minutes and starts the live timer.
 */
public class LiveTimerActivationDialog extends Dialog {

	public LiveTimerActivationDialog(Context context, int theme, final LiveTimer liveTimer) {
		super(context, theme);
		setContentView(R.layout.live_timer_activation_dialog);
		setTitle(R.string.dialog_livetimeractivation_title);

		final EditText editTextMinutes = (EditText) findViewById(R.id.editTextMinutes);
		findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editTextMinutes.getText().toString();
				// An empty field counts as 0, so it gets the same toast as a typed zero.
				int minutes = text.length() == 0 ? 0 : Integer.parseInt(text);
				if (minutes == 0) {
					Toast.makeText(getContext(), R.string.message_minutesinvalid, Toast.LENGTH_SHORT).show();
					return;
				}
				liveTimer.startLiveTimer(minutes);
				dismiss();
			}
		});
	}
}
