package com.teldaren.android;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Keeps the main screen's project spinner and its companion text view in step with the filter
 * adapter's contents.
 */
final class MainSpinnerObserver extends DataSetObserver {
    /*************************************************************************** Fields
     *************************************************************************/
    private final MainActivity activity;
    private final Spinner spinner;
    private final TextView emptyView;

    /*************************************************************************** Methods
     *************************************************************************/

    MainSpinnerObserver(MainActivity a, Spinner s, TextView e){
        this.activity = a;
        this.spinner = s;
        this.emptyView = e;
    }

    @Override
    public final void onChanged() {
        // Both views share one visibility: they are shown only when the adapter reports multiple
        // items, and removed from the layout otherwise.
        final int visibility = (this.activity.filterAdapter.hasMultipleItems() ? View.VISIBLE : View.GONE);
        this.spinner.setVisibility(visibility);
        this.emptyView.setVisibility(visibility);

        // Runs on every data change, so the spinner's selection matches the adapter's current
        // project after a reload.
        this.activity.filterAdapter.selectCurrent(this.spinner);
    }
}
