/*
 * Opens ShowSentFormActivity for the sent form tapped in the home screen's list.
 */
package com.teldaren.android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Shows the sent form tapped in the home screen's (tablet) sent forms list.
 */
final class SentFormItemClickListener implements AdapterView.OnItemClickListener {
    private final MainActivity activity;

    SentFormItemClickListener(MainActivity a, byte unused) {
        this.activity = a;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Intent intent = new Intent(this.activity, ShowSentFormActivity.class);
        this.activity.userSettings.writeToIntent(intent);
        // The extra key is the fully qualified name that ShowSentFormActivity reads. Its value is
        // the resource key of the entry's resource at the tapped position, written after the
        // session.
        intent.putExtra("com.teldaren.android.ShowSentFormActivity.resourceKey",
            this.activity.sentFormsAdapter.getFormEntry(position).resource.resourceKey);
        this.activity.startActivity(intent);
    }
}
