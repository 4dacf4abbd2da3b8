package com.teldaren.android;

import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.DataAccess;

/**
 * Makes the project picked in the spinner current for the pre-fill list.
 */
final class PreFillSelectionListener implements AdapterView.OnItemSelectedListener {          
    // The host
    final PreFillListActivity activity;
    
    /**
     * Initializes a new instance of the PreFillSelectionListener class.
     * 
     * @param activity The host
     */
    PreFillSelectionListener(PreFillListActivity activity) {
        super();
        
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
        // Store this as the current selected project
        activity.projectFilter = activity.filterAdapter.getProject(position);
        
        // The choice is persisted as the current project. The adapter's sort order is then set for
        // it before refreshList reloads, so the reload uses it.
        DataAccess.getInstance(activity).setDefaultProject(activity.projectFilter);
        activity.itemAdapter.setProjectFilter(activity.projectFilter);
        PreFillListActivity.refreshList(activity);
    }
    
    /* (non-Javadoc)
    * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
    */
    public void onNothingSelected(AdapterView<?> parent) {            
    }
}
