/*
 * Lists stored log entries from the location service's datasource, with a spinner choosing how
 * many to load and a button that deletes them all. The list starts empty and fills only once the
 * spinner reports a selection, which swaps in a freshly loaded adapter.
 */
package com.oblabex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.oblabex.lib.services.LocationService;
import com.oblabex.lib.services.LogItem;

public class LogFragment extends Fragment {

	private ListView					mListView;
	private Spinner						mSpinnerLimit;
	private Button						mButtonClearLog;
	private ArrayAdapter<LogItem> 		mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		// INflate root view
		View v = inflater.inflate(R.layout.log_fragment, null);
		
		// Get references
		mListView = (ListView)v.findViewById(R.id.listViewLogs);
		mSpinnerLimit = (Spinner)v.findViewById(R.id.spinnerLogItemsLimit);
		mButtonClearLog = (Button)v.findViewById(R.id.buttonClearLog);
		
		// Initialise list adapter
		mAdapter = new ArrayAdapter<LogItem>(getActivity(), android.R.layout.simple_list_item_1);
			
		mAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		mListView.setAdapter(mAdapter);
		
		// Reload the log items with the selected limit
		mSpinnerLimit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected spinner text is parsed as the item limit, so "50" loads
				// getLogItems(50) and non-numeric text throws NumberFormatException. Replacing the
				// field keeps it pointing at the adapter actually shown, which the clear button
				// depends on.
				mAdapter = new ArrayAdapter<LogItem>(getActivity(), android.R.layout.simple_dropdown_item_1line, LocationService.getInstance().getDatasource().getLogItems(Integer.parseInt(parent.getItemAtPosition(position).toString())));
				mAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
				mListView.setAdapter(mAdapter);
			}

			// Not in use
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});

		mButtonClearLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes from storage first, then empties the shown adapter so the list clears
				// without a reload.
				LocationService.getInstance().getDatasource().deleteLogItems();
				mAdapter.clear();				
			}	
		});
		
		// Return the root view
		return v;
	}
	
	
}
