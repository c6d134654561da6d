/*
 * Shows the device position as a single marker on a Google map and keeps the camera centred on it.
 * When the view is created, the position comes from the location service's last known fix. Without
 * one, it shows a fixed overview point and asks for a one-shot network fix. After that, GPS and
 * network updates registered in onCreateView and onResume, and removed in onPause and onDestroy,
 * keep it current. Every position passes through setLocation, whose saveZoom flag decides whether
 * the camera listener writes later zoom changes to shared preferences. Zoom level and map type are
 * static, so later instances inherit them.
 */
package com.oblabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.oblabex.lib.services.LocationService;

public class LiveSafeMapFragment extends SupportMapFragment {
	
	/**
	 * Zoom used when following the device; it starts at 16 and changes only when the camera
	 * listener sees a new zoom while saving is on.
	 */
	public static float 		mZOOMLevel 		= 16f;
	/**
	 * Map type toggle: false is the normal map, true is satellite. Being static, a newly created
	 * fragment keeps the last choice.
	 */
	private static boolean		mSatelite		= false;
	/**
	 * Points to the most recently constructed instance and is cleared when that instance is destroyed.
	 */
	private static LiveSafeMapFragment mInstance;
	/**
	 * Marker on the current map; null tells setLocation to add a new marker rather than move one.
	 */
	private Marker 				mYou;
	private LocationManager		mLocManager;
	private Button				mButtonMapType;
	/**
	 * Set by every setLocation call. It is true only for positions shown at the user's zoom, so
	 * the wider fallback zooms (6 and 12) are never stored as the preference.
	 */
	private boolean				mSaveZoom		= false;
	
	/// Default initialiser
	public static SupportMapFragment newInstance(){
		return createInstance();
	}
	
	public LiveSafeMapFragment(){
		super();
		
		// Assigned in the constructor, so a newer fragment takes over the reference before its
		// view even exists.
		mInstance = this;
	}
		
	/// Shows the node's co-ordinates on the maps
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance){
		
		// Create view as parent
		View v = super.onCreateView(inflater, container, saveInstance);
		// A new view brings a new map, so the marker is made again on it.
		mYou = null;
		
		// Any failure here is logged and skips the remaining steps, but the plain map view is still returned.
		try{
			if (LocationService.getInstance() != null){
				if (LocationService.getInstance().getLastKnowLocation() != null) {
					setLocation(LocationService.getInstance().getLastKnowLocation(), mZOOMLevel, true);
				}
				else {
							
					// No known location yet: show a default overview position
					Location loc = new Location("GPS");
					loc.setLatitude(52.564303);
					loc.setLongitude(5.317383);
					// Zoom 6 with saving off, so this overview camera move is never written as the
					// preferred zoom.
					setLocation(loc, 6f, false);
					
					// The one-shot network fix later recentres at zoom 12, still without saving.
					requestSingleNetworkLocation();
				}
			}
			
			// Add the zoom manager
			getMap().setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){
					
				@Override
				public void onCameraChange(CameraPosition position) {
				
					// Only if the zoom-level has changed, and also if we want to save the zoom-level
					if (position.zoom != mZOOMLevel && mSaveZoom){
						
						mZOOMLevel = position.zoom;
						
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putFloat(getString(R.string.preference_mapzoomlevel_key), position.zoom);
						editor.commit();
					}
				}				
			});
			
			mLocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// 500 ms minimum interval and 0 m minimum distance, so every fix from either provider
			// reaches setLocation at the user's zoom with saving on.
			mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, locationListenerMapFragment);
			mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, locationListenerMapFragment);
			
			FrameLayout parentLayout = (FrameLayout)v;
			RelativeLayout layout = new RelativeLayout(getActivity());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			
			// Map type toggle button
			mButtonMapType = new Button(getActivity());
			
			// 75 by 55 dp converted to pixels; at density 2.0 this gives 150 by 110 px, while the
			// 5 top margin is applied in raw pixels.
			int buttonWidth = (int) (75 * getResources().getDisplayMetrics().density);
			int buttonHeight = (int) (55 * getResources().getDisplayMetrics().density);
			RelativeLayout.LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
			layoutParamsButton.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParamsButton.topMargin = 5;
			mButtonMapType.setLayoutParams(layoutParamsButton);
			
			mButtonMapType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Flips the shared static flag, then repaints the button and switches the map
					// type together.
					mSatelite = !mSatelite;
					updateMapTypeButton();
				}
			});	
			
			layout.addView(mButtonMapType);
			parentLayout.addView(layout);
			
			// Applies the stored map type to the freshly created map and button.
			updateMapTypeButton();
		}
		catch(Exception e) {
			Log.e("LiveSafeMapFragment", "Map setup failed", e);
		}
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		// Only clears the reference if it still points here, so destroying an older fragment after
		// a newer one was constructed keeps the newer reference.
		if (mInstance == this)
			mInstance = null;
		
		mLocManager.removeUpdates(locationListenerMapFragment);
		
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mLocManager.removeUpdates(locationListenerMapFragment);
		super.onPause();
	}
	
	@Override
	public void onResume(){
		// Normally already set by onCreateView; this covers the case where that method's try block
		// failed before assigning it.
		if (mLocManager == null){
			mLocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		}

		mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, locationListenerMapFragment);
		mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, locationListenerMapFragment);
		
		super.onResume();
	}
	
	/// Creates new instace
	public static LiveSafeMapFragment createInstance(){

		return new LiveSafeMapFragment();
	}

	/// Fetches current instance for LiveSafeMapFragment
	public static LiveSafeMapFragment getInstance(){
		return mInstance;
	}
	
	/// SetLocation as the midlepoint on google-maps
	public void setLocation(Location loc, float zoomLevel, boolean saveZoom){
	
		// Exit if there is no location or no map
		if ((loc == null) || (getMap() == null)){
			return;
		}
		
		setSaveZoom(saveZoom);
		
		LatLng location = new LatLng(loc.getLatitude(), loc.getLongitude());
		
		// Create the node marker
		if (mYou == null){
			MarkerOptions markoptions = new MarkerOptions();
			markoptions.position(location);
			markoptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
			
			String trackname = "";
			if (!trackname.equals("")){
				markoptions.title(trackname);
			}
			
			mYou = getMap().addMarker(markoptions);
			mYou.showInfoWindow();
		}
		else {
			// Else we update its position
			mYou.setPosition(location);
		}
		
		// Move to node's position
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
	}
	
	private void updateMapTypeButton(){
		if (mSatelite){
			mButtonMapType.setBackgroundResource(R.drawable.button_mapview);
			getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		}
		else {
			mButtonMapType.setBackgroundResource(R.drawable.button_streetview);
			getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}
	}
	
	public void setSaveZoom(boolean saveZoom){
		 mSaveZoom = saveZoom;
	}
	
	/// Used in network-location discovering
	private void requestSingleNetworkLocation(){
		// Skipped when the fragment is detached. The null looper makes the callback arrive on the
		// calling thread's looper.
		if (getActivity() != null) {
			((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
				new LocationListener() {
					public void onStatusChanged(String provider, int status, Bundle extras) {}
					public void onProviderEnabled(String provider) {}
					public void onProviderDisabled(String provider) {}
		
					@Override
					public void onLocationChanged(final Location location) {
						setLocation(location, 12, false);
					}
				}, null);
		}
	}
	
	/**
	 * One listener shared by the GPS and network registrations, which is what lets removeUpdates
	 * cancel both at once.
	 */
	LocationListener 	locationListenerMapFragment = new LocationListener(){

		@Override
		public void onLocationChanged(Location location) {
			setLocation(location, mZOOMLevel, true);
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}	
	};
	
	
}
