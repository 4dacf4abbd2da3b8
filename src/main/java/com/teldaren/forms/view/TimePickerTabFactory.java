package com.teldaren.forms.view;

import android.view.View;
import android.widget.TabHost;

/**
 * Supplies the dialog's time picker as the content of its Time tab, whatever tag is passed.
 */
final class TimePickerTabFactory implements TabHost.TabContentFactory {
    final DateTimePickerDialog owner;

    TimePickerTabFactory(DateTimePickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public final View createTabContent(String it) {
        return owner.timePicker;
    }
}
