package com.teldaren.android;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Spinner;

/**
 * Keeps the filter spinner in step with the filter adapter whenever the adapter's data changes.
 */
final class FormSpinnerObserver extends DataSetObserver {
	final SentFormsListActivity activity;
	final Spinner spinner;
	
	FormSpinnerObserver(SentFormsListActivity activity, Spinner spinner) {
		this.activity = activity;
		this.spinner = spinner;
	}
		
	@Override
	public final void onChanged() {
		// Only show the filter spinner when the adapter has filters to offer
		spinner.setVisibility(activity.filterAdapter.hasMultipleItems() ? View.VISIBLE : View.GONE);		
		// Runs whether or not the spinner is visible, so its entries always match the adapter.
		activity.filterAdapter.selectCurrent(spinner);		
	}
}
