package com.teldaren.android;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.teldaren.app.common.SetUserConfigTask;
import com.teldaren.app.common.UserConfigItem;

import java.util.List;

/**
 * Handles a tap in the sort dialog. It saves the choice for the user, applies it, reloads the list
 * and closes the dialog.
 */
final class SortDialogItemListener implements
        AdapterView.OnItemClickListener {
    final Dialog dialog;

    /**
     * The items must be SortOption instances, or the cast in onItemClick throws.
     */
    final List list;

    final PreFillListActivity activity;

    /**
     * Initializes a new instance of the <code>SortDialogItemListener</code>
     * class.
     * 
     * @param activity
     *            The <code>PreFillListActivity</code> to apply the sort to.
     * @param list
     *            The <code>List</code> containing the
     *            <code>SortOption</code> items to use.
     * @param dialog
     *            The <code>Dialog</code> in which the
     *            <code>ListView</code> shows the sort options.
     */
    SortDialogItemListener(
            PreFillListActivity activity,
            List list, Dialog dialog) {
        super();

        this.activity = activity;
        this.list = list;
        this.dialog = dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Taps without a valid position are ignored and leave the dialog open.
        if (position != AdapterView.INVALID_POSITION) {
            // Get the sort setting.
            // ----------------------------------------------------------
            SortOption item = (SortOption) list
                    .get(position);

            // Save the sort setting as the selected option for the project.
            // ----------------------------------------------------------
            new SetUserConfigTask(activity.getApplicationContext())
                    .execute(new UserConfigItem(
                            activity.session.getUserKey(),
                            "PreFillSorting",
                            item.sortExpression));

            // The save above runs in the background under "PreFillSorting", the key
            // PreFillListAdapter reads on first load. The sort is applied locally without waiting
            // for it.
            activity.setSorting(item.sortExpression);

            PreFillListActivity.refreshList(activity);

            dialog.dismiss();
        }
    }
}
