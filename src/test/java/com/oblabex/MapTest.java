package com.oblabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;

public class MapTest extends AppTestBase {

	/**
	 * A GPS-provider fix with 5 m accuracy and the current time, so it has the fields a real
	 * reading carries.
	 */
	static Location fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5f);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	static void simulateFix(Context context, double latitude, double longitude) {
		// Robolectric's shadow LocationManager passes the fix to the registered listeners. idle(0)
		// then runs whatever they post.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(latitude, longitude));
		idle(0);
	}

	/**
	 * Coordinates get a 1e-9 tolerance. Zoom must match exactly because it is passed through, not
	 * computed.
	 */
	private static void assertCamera(GoogleMap map, double latitude, double longitude, float zoom) {
		assertEquals(latitude, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(longitude, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(zoom, map.getCameraPosition().zoom, 0f);
	}

	@Test
	public void mapShowsOverviewWithoutFixThenTheFixFollowsAndTogglesType() {
		LiveSafeActivity activity = openMain(R.id.buttonMap);
		GoogleMap map = LiveSafeMapFragment.getInstance().getMap();
		// The overview camera used before any fix has arrived.
		assertCamera(map, 52.564303, 5.317383, 6f);

		simulateFix(activity, 51.5, 4.25);
		assertCamera(map, 51.5, 4.25, LiveSafeMapFragment.mZOOMLevel);
		assertEquals(51.5, map.getMarkers().get(0).getPosition().latitude, 1e-9);

		// A new map screen opens at the service's last fix.
		activity.findViewById(R.id.buttonHome).performClick();
		idle(0);
		activity.findViewById(R.id.buttonMap).performClick();
		idle(0);
		map = LiveSafeMapFragment.getInstance().getMap();
		assertCamera(map, 51.5, 4.25, LiveSafeMapFragment.mZOOMLevel);
		assertEquals(4.25, map.getMarkers().get(0).getPosition().longitude, 1e-9);

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, 4.25), 12f));
		assertEquals(12f, prefs().getFloat(activity.getString(R.string.preference_mapzoomlevel_key), 0f), 0f);

		// The fragment's root view holds the overlay as its first child, and the overlay's first
		// child is the map-type toggle.
		ViewGroup overlay = (ViewGroup) ((ViewGroup) LiveSafeMapFragment.getInstance().getView()).getChildAt(0);
		overlay.getChildAt(0).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		overlay.getChildAt(0).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
	}

	@Test
	public void storedZoomIsReadWhenTheServiceStarts() {
		// commit writes at once, so the value is in place before the service starts.
		prefs().edit().putFloat(app.getString(R.string.preference_mapzoomlevel_key), 9f).commit();
		start("anna");
		// mZOOMLevel is static and is filled from the preference when the service starts, even
		// before any map screen opens.
		assertEquals(9f, LiveSafeMapFragment.mZOOMLevel, 0f);
	}
}
