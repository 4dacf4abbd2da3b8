/*
 * Passes each change in the editor's search field to the adapter's filter, so the results list
 * narrows as the user types.
 */
package com.teldaren.forms.view;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final DatasourceRegionEditor owner;

    private SearchTextWatcher(DatasourceRegionEditor owner) {
        this.owner = owner;
    }

    SearchTextWatcher(DatasourceRegionEditor owner, byte b) {
        this(owner);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses whichever adapter bindData installed last; Filter runs the request off the UI
        // thread, and ListFilter publishes the result.
        owner.adapter.getFilter().filter(s);
    }
}
