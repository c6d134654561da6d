/*
 * Reads a username and password from the login form, refuses the form with a toast when either
 * field is empty, stores both in the default shared preferences and then hands control to
 * LauncherActivity. The activity closes itself afterwards, so the login form is not left behind
 * the screen it starts.
 */
package com.oblabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the username and password, stores them and starts the app again through
 * {@link LauncherActivity}.
 */
public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		final EditText editTextUsername = (EditText) findViewById(R.id.editTextUsername);
		final EditText editTextPassword = (EditText) findViewById(R.id.editTextPassword);

		findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = editTextUsername.getText().toString();
				String password = editTextPassword.getText().toString();
				if (username.length() == 0 || password.length() == 0) {
					Toast.makeText(LoginActivity.this, R.string.message_loginempty, Toast.LENGTH_SHORT).show();
					return;
				}
				// commit() writes synchronously, so both values are stored before the next
				// activity is started.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
						.putString(getString(R.string.preference_username_key), username)
						.putString(getString(R.string.preference_password_key), password)
						.commit();
				startActivity(new Intent(LoginActivity.this, LauncherActivity.class));
				// finish() removes the login screen, so Back from the started activity does not
				// lead back to this form.
				finish();
			}
		});
	}
}
