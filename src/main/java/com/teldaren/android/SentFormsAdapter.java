/*
 * Lists sent forms as two-line rows: the resource's friendly name, then its relative timestamp.
 * Rows are sorted by Timestamp DESC. setProject applies the project through setCargoType, and
 * getFormEntry lets SentFormItemClickListener map a position back to its entry.
 */
package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.FormEntry;
import com.teldaren.app.common.FormListAdapter;
import com.teldaren.app.common.ProjectItem;

/**
 * The home screen's (tablet) list of sent forms of the chosen project, newest first.
 */
final class SentFormsAdapter extends FormListAdapter {
    private final MainActivity activity;

    SentFormsAdapter(MainActivity a) {
        super(a);
        this.activity = a;
        // The sort is set once, so 10:00 lists above 09:00 after every reload.
        this.setSortColumn("Timestamp DESC");
    }

    final void setProject(ProjectItem project) {
        // The project is passed to setCargoType as it stands. This class has no refresh wrapper.
        this.setCargoType(project);
    }

    final FormEntry getFormEntry(int position) {
        return this.getEntry(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Inflated only when there is no recycled row. Both texts are replaced on each call, so a
        // recycled row never shows another entry's name or date.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final FormEntry entry = this.getEntry(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(entry.resource.friendlyName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
            FileUtils.formatRelativeDate(entry.resource.timestamp, this.activity.getApplicationContext()));
        return convertView;
    }
}
