package com.teldaren.android;

import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.DataAccess;

/**
 * Applies a spinner selection as the sent forms filter, saves it, and reloads the list.
 */
final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
	final SentFormsListActivity activity;
	
	SpinnerItemListener(SentFormsListActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {			
		activity.selectedFilter = activity.filterAdapter.getFilter(position);
		// Remember the filter selection
		DataAccess.getInstance(activity.context).saveSentFormsFilter(activity.selectedFilter);
		// The list adapter gets the filter before refreshList so the reload already uses it.
		activity.listAdapter.setFilter(activity.selectedFilter);
		activity.refreshList();	
	}
	
	@Override
	public final void onNothingSelected(AdapterView parent) { }
}
