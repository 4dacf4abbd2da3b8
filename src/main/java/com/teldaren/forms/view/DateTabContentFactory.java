package com.teldaren.forms.view;

import android.view.View;
import android.widget.TabHost;

/**
 * Supplies the owning DateRegionView's date picker as tab content, whatever tag is passed.
 */
final class DateTabContentFactory implements TabHost.TabContentFactory {
    final DateRegionView owner;

    DateTabContentFactory(DateRegionView owner) {
        this.owner = owner;
    }

    @Override
    public final View createTabContent(String it) {
        return owner.datePicker;
    }
}
