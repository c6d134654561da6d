/*
 * Shows the SOS button and keeps its look in step with the alarm controller held by
 * LocationService. A press moves the controller one step: idle starts the alarm, an active alarm
 * is stopped and a pending trigger is cancelled. updateSOSButton uses a handler created in
 * onCreateView, so it must not run before the view exists.
 */
package com.oblabex;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.oblabex.lib.services.AlarmControler;
import com.oblabex.lib.services.LocationService;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HomeFragment extends Fragment {
	/**	Current HomeFragment instance. */
	private static HomeFragment mInstance;
	
	Button mButtonSOS;
	Handler mGuiHandler;
	SimpleDateFormat mDateFormat = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss", Locale.getDefault()) ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View fragmentView = inflater.inflate(R.layout.home_fragment, container, false);
		mGuiHandler =  new Handler();
		mButtonSOS = (Button) fragmentView.findViewById(R.id.buttonSOS);
		mButtonSOS.setOnClickListener(new OnClickListener()  {
			@Override
			public void onClick(View v) {
				
				AlarmControler ac = LocationService.getInstance().getAlarmController();
				
				if (!ac.getAlarmActive() && !ac.getAlarmTriggered() ) {
					ac.triggerAlarm();
				} else {
					// Active is checked before triggered, so if both flags are set the alarm is
					// stopped rather than the trigger cancelled.
					if (ac.getAlarmActive()) {
						ac.stopAlarm();
					}
					else if (ac.getAlarmTriggered()) {
						ac.cancelAlarmTrigger();
					}
					
				}
				
			}
		});
		
		updateSOSButton();
		
		
		mInstance = this;
		return fragmentView;
	}
	
	 /**
     * @return HomeFragment instance.
     */
	public static HomeFragment getInstance() {
		return mInstance;
	}
	
	public void updateSOSButton() {
		
		AlarmControler ac = LocationService.getInstance().getAlarmController();
		// A missing controller is created on demand with the launcher's callbacks, registered on
		// the service, then read back.
		if (ac == null) {
			LauncherActivity.initAlarmController(getActivity());
			ac = LocationService.getInstance().getAlarmController();
		}
		
		final int drawableID;
		final String buttonText;
		
		if (ac.getAlarmActive()) {
			drawableID =  R.drawable.sos_triggered;
			buttonText =  getString(R.string.button_sos);
		} 
		else if (ac.getAlarmTriggered()) {
			drawableID =  R.drawable.sos;
			// While triggered, the label is the countdown: with 5 seconds left it shows "5"
			// instead of the SOS text.
			buttonText =  String.valueOf(ac.getSecondsTillAlarm());
		}
		else {
			
			drawableID =  R.drawable.sos;
			buttonText =  getString(R.string.button_sos);
		}
		
		// Posting lets this be called from a non-UI thread. The state is read now, but the views
		// change later on the UI thread.
		mGuiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				mButtonSOS.setBackgroundResource(drawableID);
				mButtonSOS.setText(buttonText);
				
			}
		});	
	}
	
	@Override
    public void onDestroy() {
    	mInstance = null;
    	super.onDestroy();
	}
    @Override
    public void onResume() {
    	// getInstance returns null before the first onCreateView and after onDestroy. On resume
    	// the fragment publishes itself again.
    	mInstance = this;
    	super.onResume();
    }
}
