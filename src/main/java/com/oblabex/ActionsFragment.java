/*
 * Builds the actions screen: inflates its layout, wires six buttons to the shared LocationService
 * and LiveSafeActivity singletons, and supplies two alert dialog builders. The alarm and live
 * timer buttons refuse to act while the alarm controller reports the alarm as active or triggered,
 * and show a long toast instead. Logout clears the stored credentials, stops the service timer and
 * moves to the login screen.
 */
package com.oblabex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.oblabex.lib.livetimer.LiveTimerActivationDialog;
import com.oblabex.lib.services.LocationService;

public class ActionsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View fragmentView = inflater.inflate(R.layout.action_fragment, container, false);
		
		Button buttonMakeAlarm = (Button) fragmentView.findViewById(R.id.buttonSendAlert);
		buttonMakeAlarm.setOnClickListener(new OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				// Starts the alarm only from the idle state. If the alarm is already active or
				// triggered, a press just reports that, so unlike the SOS button this one never
				// stops or cancels an alarm.
				if (!LocationService.getInstance().getAlarmController().getAlarmActive() && !LocationService.getInstance().getAlarmController().getAlarmTriggered() ) {
					LocationService.getInstance().getAlarmController().triggerAlarm();
				} else {
					LiveSafeActivity.getInstance().displayMessage(getString(R.string.message_alarmalreadyactive), Toast.LENGTH_LONG);
				}
			}
		});
		// MULTIPLY tints the existing background drawable red and keeps its shape and states,
		// rather than replacing it.
		buttonMakeAlarm.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
		
		Button buttonExit = (Button) fragmentView.findViewById(R.id.buttonExit);
		buttonExit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LiveSafeActivity.getInstance().exitApplication();
			}
		});
		
		
		Button buttonPostNow = (Button) fragmentView.findViewById(R.id.buttonSendNow);
		buttonPostNow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// In demo mode a press is silently ignored: there is no GPS request and no toast.
				if (!LocationService.getInstance().getDemoModeActive()) {
					LocationService.getInstance().requestLocationFromGPS();
					LiveSafeActivity.getInstance().displayMessage(getString(R.string.message_locationsendnow), Toast.LENGTH_LONG);
				}
			}
		});
		
		Button buttonLiveTimer = (Button) fragmentView.findViewById(R.id.buttonLiveTimer);
		buttonLiveTimer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This is the same idle check as the alarm button, so a live timer can't be
				// started or stopped while an alarm is active or triggered.
				if (!LocationService.getInstance().getAlarmController().getAlarmActive() && !LocationService.getInstance().getAlarmController().getAlarmTriggered() ) {
					// A running timer gets a dialog that can stop it; otherwise the activation
					// dialog is opened.
					if (LocationService.getInstance().getLiveTimer().isActive()) {
						Dialog dialog = createLiveTimerActiveDialog();
						dialog.show();
					} else {
						// The dialog is handed the service's live timer, the same object checked
						// with isActive above.
						LiveTimerActivationDialog liveTimerActivationDialog = new LiveTimerActivationDialog(getActivity(), android.R.style.Theme_Holo_Dialog, LocationService.getInstance().getLiveTimer());
						liveTimerActivationDialog.show();
					}
				}
				else {
					LiveSafeActivity.getInstance().displayMessage(getString(R.string.message_livetimeralarmactive), Toast.LENGTH_LONG);
				}		
			}
		});
		buttonLiveTimer.getBackground().setColorFilter(0xFFFFF000, PorterDuff.Mode.MULTIPLY);
		
		Button buttonAbout = (Button) fragmentView.findViewById(R.id.buttonAbout);
		buttonAbout.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LiveSafeActivity.getInstance().changeFragment(5, null);
			}
			
		});
		
		Button buttonLogout = (Button) fragmentView.findViewById(R.id.buttonLogout);
		buttonLogout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences pSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		        SharedPreferences.Editor pEditor = pSharedPref.edit();
		        // LauncherActivity.onServiceReady routes on a non-empty username, so blank
		        // credentials send the next start to LoginActivity instead of the main screen.
		        pEditor.putString(getString(R.string.preference_username_key), "");
		        pEditor.putString(getString(R.string.preference_password_key), "");
		        // commit writes synchronously, so the cleared values are stored before the
		        // activity finishes below.
		        pEditor.commit();
		        LocationService.getInstance().stopServiceTimer();
		        Intent exitIntent = new Intent(getActivity(), LoginActivity.class);
		        startActivity(exitIntent);
		        getActivity().finish();				
			}
		});
	  
		return fragmentView;
	}
	
	/**
	 * Builds, but does not show, a Holo-themed confirmation dialog. The positive button stops the
	 * service's live timer, and the negative button has no listener, so it only closes the dialog.
	 */
	public Dialog createLiveTimerActiveDialog() {
    	AlertDialog.Builder dBuilder = new AlertDialog.Builder( new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog) );
    	
    	dBuilder.setTitle(getString(R.string.dialog_livetimeractive_title));
		dBuilder.setMessage(getString(R.string.dialog_livetimeractive_body));
		// Positive response handler
		dBuilder.setPositiveButton(getString(R.string.dialog_positive),new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LocationService.getInstance().getLiveTimer().stopLiveTimer();
			}
		});	
		dBuilder.setNegativeButton(getString(R.string.dialog_negative), null);
		return dBuilder.create();
    }

	/**
	 * Builds, but does not show, a Holo-themed dialog whose body is the dialog_sendstatus layout.
	 * The layout is inflated without a parent because the dialog supplies its own container, and
	 * both buttons only close it.
	 */
	public Dialog createSendStatusDialog() {
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		final View textEntryView = layoutInflater.inflate(R.layout.dialog_sendstatus, null);
				
		AlertDialog.Builder dBuilder = new AlertDialog.Builder( new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Dialog) );
		
    	dBuilder.setTitle(getString(R.string.dialog_sendstatus_title));
		// Positive response handler
		dBuilder.setPositiveButton(getString(R.string.button_sendnow),new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dBuilder.setView(textEntryView);
		dBuilder.setNegativeButton(getString(R.string.button_cancelsendstatus), null);
		return dBuilder.create();
	}
}
