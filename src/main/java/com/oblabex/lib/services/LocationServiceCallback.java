/*
 * LocationService checks that a listener is set before each call, so while none is set these
 * events are dropped.
 */
package com.oblabex.lib.services;

import android.location.Location;

/**
 * Listener of the {@link LocationService}: new positions, a GPS that is off, and failed uploads or
 * location detections. All calls come on the main thread.
 */
public interface LocationServiceCallback {

	void newLocation(Location loc);

	void GPSModuleOff();

	void onLocationUploadFailed();

	void onLocationDetectionFailed();
}
