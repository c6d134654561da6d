/*
 * Stand-in for the Google Maps API (its renderer and Google's service can't run here): only what
 * LiveSafeMapFragment calls, plain, compiled with the app. It draws no map.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Kept as given; the real class clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
