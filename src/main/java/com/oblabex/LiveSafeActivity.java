/*
 * Hosts one screen fragment at a time and keeps a four-button menu bar in step with it. Screens
 * are chosen by integer ID. The buttons and onCreate call changeFragment, which swaps the
 * fragment, records the ID in a static field and repaints the bar. Back presses go through
 * changeFragmentAccordingID, which maps each screen to its parent or finishes on the home screen.
 * A static instance reference, set in onCreate and cleared in onDestroy, lets other code reach the
 * activity, whose dialog, toast and menu-bar updates are posted to the handler made in onCreate.
 */
package com.oblabex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oblabex.lib.livetimer.LiveTimerDialog;
import com.oblabex.lib.livetimer.LiveTimerDialogListeneren;
import com.oblabex.lib.services.LocationService;

public class LiveSafeActivity extends FragmentActivity {

	/**
	 * Static, so the selected screen outlives the activity object and onCreate reopens whichever
	 * screen was last shown, starting from 1. IDs used here: 1 home, 2 actions, 3 map, 4 settings,
	 * 5 about, 6 log.
	 */
	private static int							mCurrentScreenID 		= 1;
	private static LiveSafeActivity 			mInstance;
	private Handler								mGuiHandler;
	
	private Button mButtonActions;
	private Button mButtonHome;
	private Button mButtonMap;
	private Button mButtonSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_live_safe);

		mButtonActions = (Button)findViewById(R.id.buttonActions);
		mButtonHome = (Button)findViewById(R.id.buttonHome);
		mButtonMap = (Button)findViewById(R.id.buttonMap);
		mButtonSettings = (Button)findViewById(R.id.buttonSettings);

		mButtonHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(1, null);
			}
		});
		
		mButtonMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(3, null);
			}
		});

		mButtonActions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(2, null);
			}
		});

		mButtonSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFragment(4, null);
			}
		});
		
		// Created in onCreate on the main thread, so it posts to the main looper; every method
		// that posts to it depends on onCreate having run first.
		mGuiHandler = new Handler();
		
		// Published here and cleared in onDestroy, so getInstance returns null whenever no
		// activity is alive.
		mInstance = this;

		// Must come after the handler is created, because changeFragment ends in refreshMenuBar,
		// which posts to mGuiHandler.
		changeFragment(mCurrentScreenID, null);

		// Restarts the location service's timer each time the activity is created.
		LocationService.getInstance().startServiceTimer();
		
		refreshMenuBar();
	}
	
	@Override
	public void onDestroy() {
		
		mInstance = null;
		
		super.onDestroy();
	}
	
	public static LiveSafeActivity getInstance(){
		return mInstance;
	}
	
	/**
	 * Created and shown through the main-thread handler, so any thread may call this.
	 */
	public void createActivateLocationSettings(){
		
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle(getString(R.string.dialog_locationsettings_title));

		alertDialog.setMessage(getString(R.string.dialog_locationsettings_body));

		alertDialog.setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The positive button opens the system location-source settings screen; the
				// negative one only dismisses the dialog.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				LiveSafeActivity.this.startActivity(intent);
			}
		});

		alertDialog.setNegativeButton(getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		mGuiHandler.post(new Runnable() {
			public void run(){				
				alertDialog.create().show();
			}
		});
	}
	
	public void refreshMenuBar(){
		
		final int actionsIcon;
		final int settingsIcon;
		final int homeIcon;
		final int mapIcon;
		
		// Only IDs 1, 3 and 4 have their own pressed icon; every other ID, including 5 (about) and
		// 6 (log), falls to the last branch and highlights actions.
		if (mCurrentScreenID == 1) {
			actionsIcon = R.drawable.button_actions;
			settingsIcon = R.drawable.button_settings;
			homeIcon = R.drawable.button_home_pressed;
			mapIcon = R.drawable.button_map;
		}
		else if (mCurrentScreenID == 4){
			actionsIcon = R.drawable.button_actions;
			settingsIcon = R.drawable.button_settings_pressed;
			homeIcon = R.drawable.button_home;
			mapIcon = R.drawable.button_map;
		}
		else if (mCurrentScreenID == 3){
			actionsIcon = R.drawable.button_actions;
			settingsIcon = R.drawable.button_settings;
			homeIcon = R.drawable.button_home;
			mapIcon = R.drawable.button_map_pressed;
		}
		else {
			actionsIcon = R.drawable.button_actions_pressed;
			settingsIcon = R.drawable.button_settings;
			homeIcon = R.drawable.button_home;
			mapIcon = R.drawable.button_map;
		}
		
		// The icon IDs are computed on the caller's thread and captured as finals; only the
		// background changes run on the main thread.
		mGuiHandler.post(new Runnable() {
			public void run(){	
				mButtonActions.setBackgroundResource(actionsIcon);
				mButtonSettings.setBackgroundResource(settingsIcon);
				mButtonHome.setBackgroundResource(homeIcon);
				mButtonMap.setBackgroundResource(mapIcon);
			}
		});
		
	}

	public void changeFragment(int screenID, Bundle args){

		Fragment frag = null;

		// Use the selected navigation item
		switch (screenID){

		case 1:
			frag = new HomeFragment();
			break;

		case 2:
			frag = new ActionsFragment();
			break;

		case 3:
			frag = LiveSafeMapFragment.createInstance();
			break;

		case 4:
			frag = new SettingsFragment();
			break;
			
		case 5:
			frag = new AboutFragment();
			break;

		case 6:
			frag = new LogFragment();
			break;
		}

		if (args != null){
			frag.setArguments(args);
		}

		// replace drops whatever fragment is in the container and the transaction is not added to
		// the back stack, which is why back navigation is handled by changeFragmentAccordingID
		// rather than the fragment manager.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, frag).commit();
		
		// Stored before refreshMenuBar so the bar highlights the new screen.
		mCurrentScreenID = screenID;
		
		refreshMenuBar();
	}
	
	/**
	 * Parent mapping: 2, 3 and 4 return to home (1), 5 returns to actions (2), 6 returns to
	 * settings (4), and 1 finishes the activity; any other ID does nothing.
	 */
	public void changeFragmentAccordingID(int screenID){

		// Reroute back to the parent screen, or close on the home screen
		switch(screenID){
		case 1:
			finish();
		break;

		case 2:
			changeFragment(1, null);
			break;

		case 3:
			changeFragment(1, null);
			break;

		case 4:
			changeFragment(1, null);
			break;
			
		case 5:
			changeFragment(2, null);
			break;
			
		case 6:
			changeFragment(4, null);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Reroute back to the parent screen
		changeFragmentAccordingID(mCurrentScreenID);
	}
	
	/**
	 * Stops the location service before finishing, whereas a back press on the home screen only
	 * finishes the activity.
	 */
	public void exitApplication(){
		stopService(new Intent(this, LocationService.class));
		
		finish();
	}
	
	public void displayMessage(final String message, final int duration){
		// Display message as Toast
		mGuiHandler.post(new Runnable() {
			public void run(){	
				Toast.makeText(LiveSafeActivity.this.getBaseContext(), message, duration).show();
			}
		});
	}
		
	/**
	 * Wraps the location service's live timer in a dialog: each tick vibrates for 500 ms and a
	 * timeout starts the service's alarm. LocationService.getInstance() is dereferenced without a
	 * check, both here and in the callbacks.
	 */
	public void showLiveTimerDialog(){

		final LiveTimerDialog dialog = new LiveTimerDialog(this, LocationService.getInstance().getLiveTimer(), android.R.style.Theme_Holo_Dialog);
		
		dialog.setListener(new LiveTimerDialogListeneren(){

			@Override
			public void timeOut() {
				LocationService.getInstance().getAlarmController().startAlarm();
			}
			
			@Override
			public void dialogTick() {
				LocationService.getInstance().vibrate(500L);
			}
			
		});
		
		mGuiHandler.post(new Runnable() {
			public void run(){	
				dialog.show();
			}
		});
	}
	
	/**
	 * Forwards only while the home fragment has a live instance, so calls made while another
	 * screen is shown do nothing.
	 */
	public void updateSOSButton(){
	
		if (HomeFragment.getInstance() != null){
			HomeFragment.getInstance().updateSOSButton();
		}
	}
}
