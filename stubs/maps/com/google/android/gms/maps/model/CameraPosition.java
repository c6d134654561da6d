/*
 * Stand-in for the Google Maps API (its renderer and Google's service can't run here): only what
 * LiveSafeMapFragment calls, plain, compiled with the app. It draws no map.
 */
package com.google.android.gms.maps.model;

/**
 * This stub has no tilt or bearing, unlike the real class.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
