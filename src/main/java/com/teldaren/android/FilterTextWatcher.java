package com.teldaren.android;

import android.text.Editable;
import android.text.TextWatcher;

final class FilterTextWatcher implements TextWatcher {
    final PreFillListActivity activity;

    /**
     * Initializes a new instance of the FilterTextWatcher class.
     * 
     * @param activity The host.
     */
    FilterTextWatcher(PreFillListActivity activity) {
        super();
 
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /* (non-Javadoc)
     * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads searchBox instead of s. This runs on every text change, so each keystroke
        // applies the filter and reloads the list.
        activity.setSearchTerm(activity.searchBox.getText().toString());

        PreFillListActivity.refreshList(activity);
    }
}
