/*
 * Lists form templates as two-line rows: the friendly name, then the relative timestamp. The
 * display field FriendlyName is set on the TemplateListAdapter base. refresh and setProject
 * forward to reload and setQuery, and FormItemClickListener reads rows by position through
 * getItemAt.
 */
package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.ProjectItem;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.TemplateListAdapter;

/**
 * The home screen's (tablet) list of form templates of the chosen project.
 */
final class RecentFormsAdapter extends TemplateListAdapter {
    private final MainActivity activity;

    RecentFormsAdapter(MainActivity a) {
        super(a);
        this.activity = a;
        // Set once in the constructor, so every reload uses this field.
        this.setDisplayField("FriendlyName");
    }

    final void refresh() {
        this.reload();
    }

    final void setProject(ProjectItem project) {
        // The project becomes the query; refresh is what reloads the rows.
        this.setQuery(project);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when no recycled view is offered. A reused row keeps its layout,
        // and both texts are overwritten below, so no stale values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final Resource r = this.getItemAt(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(r.friendlyName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
            FileUtils.formatRelativeDate(r.timestamp, this.activity.getApplicationContext()));
        return convertView;
    }
}
