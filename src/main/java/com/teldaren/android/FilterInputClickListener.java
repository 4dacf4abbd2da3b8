package com.teldaren.android;

import android.content.DialogInterface;
import android.widget.EditText;

final class FilterInputClickListener implements DialogInterface.OnClickListener {
    final EditText text;

    final PreFillListActivity activity;

    /**
     * Initializes a new instance of the FilterInputClickListener class.
     * 
     * @param activity
     *            The host.
     * @param text
     *            The input control with the filter text.
     */
    FilterInputClickListener(PreFillListActivity activity, EditText text) {
        super();

        this.activity = activity;
        this.text = text;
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
        // The entered text becomes the filter, even when it is empty, and then the list reloads.
        activity.setSearchTerm(text.getText().toString());

        PreFillListActivity.refreshList(activity);
    }
}
