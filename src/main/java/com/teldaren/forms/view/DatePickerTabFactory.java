/*
 * Supplies the dialog's date picker as the content of its Date tab, whatever tag is passed.
 */
package com.teldaren.forms.view;

import android.view.View;
import android.widget.TabHost;

final class DatePickerTabFactory implements TabHost.TabContentFactory {
    final DateTimePickerDialog owner;

    DatePickerTabFactory(DateTimePickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public final View createTabContent(String it) {
        return owner.datePicker;
    }
}
