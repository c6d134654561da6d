/*
 * Stand-in for the Google Maps API (its renderer and Google's service can't run here): only what
 * LiveSafeMapFragment calls, plain, compiled with the app. It draws no map.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/** The stand-in draws no icon. */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	/** The stand-in shows no title. */
	public MarkerOptions title(String title) {
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
