/*
 * Callback that LiveTimer makes on the main looper once its minutes have passed.
 */
package com.oblabex.lib.livetimer;

/**
 * Told when the live timer runs out.
 */
public interface LiveTimerListener {

	void LiveTimerTriggered();
}
