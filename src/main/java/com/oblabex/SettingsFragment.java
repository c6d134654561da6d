/*
 * Builds the settings screen. The form is first filled from the values LocationService reads from
 * the default shared preferences. The save button checks the interval and writes every field back
 * under the same preference keys, and a second button asks the main activity to switch fragments.
 * The service is reached through its static instance, so it must exist before this view is
 * created.
 */
package com.oblabex;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.oblabex.lib.services.LocationService;

/**
 * The settings that {@link LocationService} reads, stored by the save button, and the way to the
 * log screen.
 */
public class SettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		View fragmentView = inflater.inflate(R.layout.settings_fragment, container, false);

		final EditText editTextAlarmNumber = (EditText) fragmentView.findViewById(R.id.editTextAlarmNumber);
		final CheckBox checkBoxAlarmSound = (CheckBox) fragmentView.findViewById(R.id.checkBoxAlarmSound);
		final CheckBox checkBoxAlarmVibrate = (CheckBox) fragmentView.findViewById(R.id.checkBoxAlarmVibrate);
		final EditText editTextLocationInterval = (EditText) fragmentView.findViewById(R.id.editTextLocationInterval);
		final EditText editTextServer = (EditText) fragmentView.findViewById(R.id.editTextServer);

		// getInstance() is null until the service's onCreate has run, and every getter below reads
		// the preferences through it.
		LocationService service = LocationService.getInstance();
		editTextAlarmNumber.setText(service.getAlarmNumber());
		checkBoxAlarmSound.setChecked(service.useAlarmSound());
		checkBoxAlarmVibrate.setChecked(service.useAlarmVibrate());
		// The interval is kept as an int of minutes, so it is turned into text for the field.
		editTextLocationInterval.setText(String.valueOf(service.getUserLocationInterval()));
		editTextServer.setText(service.getServerAddress());

		fragmentView.findViewById(R.id.buttonSaveSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int interval;
				try {
					// Text that is not a number, such as an empty field or "abc", becomes 0, so it
					// gets the same rejection as zero or a negative value.
					interval = Integer.parseInt(editTextLocationInterval.getText().toString());
				} catch (NumberFormatException e) {
					interval = 0;
				}
				if (interval <= 0) {
					Toast.makeText(getActivity(), R.string.message_intervalinvalid, Toast.LENGTH_LONG).show();
					return;
				}
				// All five values are written in one commit. Only the interval is checked; the
				// alarm number and the server address are saved as typed.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
						.putString(getString(R.string.preference_alarmnumber_key), editTextAlarmNumber.getText().toString())
						.putBoolean(getString(R.string.preference_alarmsound_key), checkBoxAlarmSound.isChecked())
						.putBoolean(getString(R.string.preference_alarmvibrate_key), checkBoxAlarmVibrate.isChecked())
						.putInt(getString(R.string.preference_locationinterval_key), interval)
						.putString(getString(R.string.preference_server_key), editTextServer.getText().toString())
						.commit();
				Toast.makeText(getActivity(), R.string.message_settingssaved, Toast.LENGTH_SHORT).show();
			}
		});

		fragmentView.findViewById(R.id.buttonShowLog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LiveSafeActivity.getInstance().changeFragment(6, null);
			}
		});

		return fragmentView;
	}
}
