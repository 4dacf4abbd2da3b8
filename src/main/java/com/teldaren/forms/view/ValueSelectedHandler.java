/*
 * Handles a value picked in the datasource editor: closes the owning region view's editor, then
 * stores the text as a text value on its region.
 */
package com.teldaren.forms.view;

import com.teldaren.forms.model.FormValue;

final class ValueSelectedHandler implements OnValueSelectedListener {
    final DatasourceRegionView owner;

    ValueSelectedHandler(DatasourceRegionView owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueSelected(String it) {
        owner.closeEditor();
        owner.getRegion().setValue(FormValue.ofText(it));
    }
}
