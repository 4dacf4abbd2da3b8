/*
 * Applies the project chosen in the filter spinner. It stores the project on the activity, saves
 * it as the default project, filters the sent-forms adapter by it and reloads the list.
 */
package com.teldaren.android;

import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.DataAccess;

final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
	final SentFormsListActivity activity;
	
	SpinnerItemListener(SentFormsListActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {			
		activity.formFilter = activity.filterAdapter.getProject(position);
		// Remember the filter selection
		DataAccess.getInstance(activity).setDefaultProject(activity.formFilter);
		// The adapter filter must be set before the refresh, so the reload uses the new project.
		activity.adapter.setCargoType(activity.formFilter);
		activity.adapter.refresh();	
	}
	
	/**
	 * An empty selection leaves the current filter and list unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView parent) { }
}
