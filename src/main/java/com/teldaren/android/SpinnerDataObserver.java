package com.teldaren.android;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Spinner;

/**
 * Keeps the project spinner in step with the project adapter. The spinner is hidden unless there
 * is more than one project.
 */
final class SpinnerDataObserver extends DataSetObserver {
    // The spinner to observe
    final Spinner spinner;
    
    // The activity using the spinner
    final PreFillListActivity activity;
    
    /**
     * Initializes a new instance of the SpinnerDataObserver class. 
     * 
     * @param activity The activity using the spinner
     * @param spinner The spinner to observe
     */
    SpinnerDataObserver(PreFillListActivity activity, Spinner spinner) {
        super();
        
        this.spinner = spinner;
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.database.DataSetObserver#onChanged()
     */
    public void onChanged() {
        // show/hide
        spinner.setVisibility(activity.filterAdapter.hasMultipleItems() ? View.VISIBLE : View.GONE);
        // After the data changes, the spinner is set back to the adapter's current project.
        activity.filterAdapter.selectCurrent(spinner);
    }
}
