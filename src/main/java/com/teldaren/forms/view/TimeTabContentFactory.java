package com.teldaren.forms.view;

import android.view.View;
import android.widget.TabHost;

/**
 * Supplies the owning DateRegionView's time picker as tab content, whatever tag is passed.
 */
final class TimeTabContentFactory implements TabHost.TabContentFactory {
    final DateRegionView owner;

    TimeTabContentFactory(DateRegionView owner) {
        this.owner = owner;
    }

    @Override
    public final View createTabContent(String it) {
        return owner.timePicker;
    }
}
