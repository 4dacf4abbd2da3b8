package com.teldaren.android;

import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.SetUserConfigTask;
import com.teldaren.app.common.UserConfigItem;

/**
 * Performs actions in response to the user selecting a sort option in a
 * Spinner.
 */
final class SortSpinnerListener implements AdapterView.OnItemSelectedListener {
    final PreFillListActivity activity;

    /**
     * Initializes a new instance of the<code>SortSpinnerListener</code> class.
     * 
     * @param activity The <code>PreFillListActivity</code>
     * to manipulate in response to events.
     */
    SortSpinnerListener(PreFillListActivity activity) {
        super();

        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(
            AdapterView<?> parent,
            View view,
            int position,
            long id) {
        // sortOptions must be in the same order as the spinner's items, since the position is used
        // directly.
        String selectedSortExpression = ((SortOption) activity.sortOptions.get(
                        position)).sortExpression;

        // Selecting the sort already in effect does nothing. Spinners also report selections made
        // in code, so this avoids a redundant save and reload.
        if (!selectedSortExpression.equals(activity.getSorting())) {
            // Finally, log this change in a background task.
            // ------------------------------------------------------------------------------
            new SetUserConfigTask(activity.getApplicationContext())
                    .execute(new UserConfigItem(
                            activity.session.getUserKey(),
                            "PreFillSorting",
                            selectedSortExpression));

            activity.setSorting(selectedSortExpression);

            PreFillListActivity.refreshList(activity);
        }
    }

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the first option. A null or empty list leaves the sort unchanged, but the
        // list is still refreshed.
        if (activity.sortOptions != null && activity.sortOptions.size() > 0) {
            activity.setSorting(((SortOption) activity.sortOptions.get(
                            0)).sortExpression);
        }

        PreFillListActivity.refreshList(activity);
    }
}
