/*
 * Callbacks from LiveTimerDialog, both made on the looper of its Handler.
 */
package com.oblabex.lib.livetimer;

/**
 * Told of each second of the {@link LiveTimerDialog} and of its end unanswered.
 */
public interface LiveTimerDialogListeneren {

	void timeOut();

	void dialogTick();
}
