/*
 * Inflates the about layout as this fragment's view without attaching it to the container, since
 * the fragment manager adds the view itself.
 */
package com.oblabex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The app's name and a line about it.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
		return inflater.inflate(R.layout.about_fragment, container, false);
	}
}
