package com.teldaren.android;

import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.ProjectItem;

/**
 * Passes a project chosen in the main screen's spinner on to the activity.
 */
final class MainItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /*************************************************************************** Fields
     *************************************************************************/
    private final MainActivity activity;

    /*************************************************************************** Methods
     *************************************************************************/

    MainItemSelectedListener(MainActivity a){
        this.activity = a;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
        // Maps the spinner position to its project through the filter adapter, then lets the
        // activity decide what to do with the choice.
        final ProjectItem selectedItem = this.activity.filterAdapter.getProject(position);
        this.activity.onItemChosen(selectedItem);
    }

    /**
     * Clearing the selection is ignored, so the last chosen project stays in effect.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
