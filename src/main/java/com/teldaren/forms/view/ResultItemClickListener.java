/*
 * Reports the text of a tapped result row to the editor's value-selected listener.
 */
package com.teldaren.forms.view;

import android.view.View;
import android.widget.AdapterView;

final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    final DatasourceRegionEditor owner;

    private ResultItemClickListener(DatasourceRegionEditor owner) {
        this.owner = owner;
    }

    ResultItemClickListener(DatasourceRegionEditor owner, byte b) {
        this(owner);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The text is looked up through the current adapter even when no listener is set; with no
        // listener the tap has no further effect.
        String itemText = owner.adapter.getItemText(position);
        if (owner.listener != null) {
            OnValueSelectedListener onValueSelectedListener = owner.listener;
            onValueSelectedListener.onValueSelected(itemText);
        }
    }
}
