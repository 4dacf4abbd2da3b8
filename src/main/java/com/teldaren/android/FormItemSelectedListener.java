/*
 * Reacts to a new choice in the form list's project spinner by switching the list to that project.
 */
package com.teldaren.android;

import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.DataAccess;

final class FormItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /*************************************************************************** Fields
     *************************************************************************/
    private final FormListActivity activity;

    /*************************************************************************** Methods
     *************************************************************************/

    FormItemSelectedListener(FormListActivity a){
        this.activity = a;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
        // The order matters. The filter is stored, then saved as the default project, and then
        // applied to the adapter's query before the refresh, so the refresh loads the newly chosen
        // project's forms.
        this.activity.resourceFilter = this.activity.filterAdapter.getProject(position);
        DataAccess.getInstance(this.activity).setDefaultProject(this.activity.resourceFilter);
        this.activity.listAdapter.setQuery(this.activity.resourceFilter);
        FormListActivity.refreshList(this.activity);
    }

    /**
     * Nothing changes when the selection is cleared; the last chosen project stays in effect.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
