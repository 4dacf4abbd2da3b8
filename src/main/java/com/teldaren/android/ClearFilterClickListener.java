package com.teldaren.android;

import android.content.DialogInterface;

final class ClearFilterClickListener implements
        DialogInterface.OnClickListener {
    final PreFillListActivity activity;

    /**
     * Initializes a new instance of the
     * <code>ClearFilterClickListener</code>
     * class.
     * 
     * @param activity
     *            The
     *            <code>PreFillListActivity</code>
     *            to apply the filter to.
     */
    ClearFilterClickListener(PreFillListActivity activity) {
        super();

        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.DialogInterface.OnClickListener#onClick(android.content
     * .DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null filter clears filtering, and the list reloads right away.
        activity.setSearchTerm(null);

        PreFillListActivity.refreshList(activity);
    }
}
