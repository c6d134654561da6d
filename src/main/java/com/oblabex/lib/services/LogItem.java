/*
 * Holds one log row's time and message and formats them as a date and time, two spaces, then the
 * message.
 */
package com.oblabex.lib.services;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One stored log line: when it happened and what.
 */
public class LogItem {

	private final long mTime;
	private final String mMessage;

	public LogItem(long time, String message) {
		mTime = time;
		mMessage = message;
	}

	/** The line that the log screen lists. */
	@Override
	public String toString() {
		// A new formatter is made on each call and uses the device's default locale and time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(mTime)) + "  " + mMessage;
	}
}
