/*
 * Stand-in for the Google Maps API (its renderer and Google's service can't run here): only what
 * LiveSafeMapFragment calls, plain, compiled with the app. It draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	/**
	 * This stub needs no map initialization, unlike the real factory.
	 */
	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(new CameraPosition(latLng, zoom));
	}
}
