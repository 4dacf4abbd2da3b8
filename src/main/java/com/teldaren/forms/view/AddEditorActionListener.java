/*
 * Reports the text typed in a DatasourceRegionEditor's add field to that editor's value-selected
 * listener when the user confirms it with the keyboard's done action.
 */
package com.teldaren.forms.view;

import android.view.KeyEvent;
import android.widget.TextView;

final class AddEditorActionListener implements TextView.OnEditorActionListener {
    final DatasourceRegionEditor owner;

    private AddEditorActionListener(DatasourceRegionEditor owner) {
        this.owner = owner;
    }

    AddEditorActionListener(DatasourceRegionEditor owner, byte b) {
        this(owner);
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 6 is the "done" IME action
        if (actionId != 6) {
            // Any other action returns false, so the event is not consumed and the platform
            // handles it as usual.
            return false;
        }
        String text = owner.addField.getText().toString();
        if (owner.listener != null) {
            OnValueSelectedListener onValueSelectedListener = owner.listener;
            onValueSelectedListener.onValueSelected(text);
        }
        // Returns true even when no listener is set, so the done action is consumed either way.
        return true;
    }
}
