/*
 * A preference row that forces its title and summary text to opaque white after the standard
 * binding; the constructors only delegate to Preference.
 */
package com.teldaren.android;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class F2BPreference extends Preference {

    public F2BPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public F2BPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public F2BPreference(Context context) {
        super(context);
    }

    @SuppressWarnings("boxing")
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // 0xFFFFFFFF is opaque white in ARGB. It is applied after super.onBindView, so it replaces
        // whatever color that binding set.
        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTextColor(0xFFFFFFFF);
        final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTextColor(0xFFFFFFFF);
    }
}
