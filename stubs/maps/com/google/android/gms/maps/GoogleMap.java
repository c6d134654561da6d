/*
 * Stand-in for the Google Maps API (its renderer and Google's service can't run here): only what
 * LiveSafeMapFragment calls, plain, compiled with the app. It draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private OnCameraChangeListener mCameraChangeListener;
	private CameraPosition mCameraPosition;
	private int mMapType = MAP_TYPE_NORMAL;

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options.getPosition());
		mMarkers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return mMarkers;
	}

	/** Moves the camera and tells the camera-change listener, as a map does. */
	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.getCameraPosition();
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCameraPosition);
		}
	}

	public CameraPosition getCameraPosition() {
		// Null here until the first moveCamera. A real map always reports a position.
		return mCameraPosition;
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}
}
