/*
 * Keeps the form list's project spinner visibility and selection in step with the filter adapter
 * whenever its data changes.
 */
package com.teldaren.android;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Spinner;

final class SpinnerVisibilityObserver extends DataSetObserver {
    /*************************************************************************** Fields
     *************************************************************************/
    private final FormListActivity activity;
    private final Spinner spinner;

    /*************************************************************************** Methods
     *************************************************************************/

    SpinnerVisibilityObserver(FormListActivity a, Spinner s){
        this.activity = a;
        this.spinner = s;
    }

    @Override
    public final void onChanged() {
        // The spinner is removed from the layout unless the adapter reports multiple items.
        this.spinner.setVisibility(this.activity.filterAdapter.hasMultipleItems() ? View.VISIBLE : View.GONE);
        // The current project is selected again after every change, so a reload does not leave the
        // spinner on a stale position.
        this.activity.filterAdapter.selectCurrent(this.spinner);
    }
}
