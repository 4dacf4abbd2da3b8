/*
 * Lists pre-fills as two-line rows: the name, and below it a relative date. Rows are sorted by the
 * FriendlyName field and filtered by project. refresh, setProject and getPreFill are thin wrappers
 * that MainActivity and FormClickListener call on top of ContactListAdapter.
 */
package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaren.app.common.ContactListAdapter;
import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.ProjectItem;
import com.teldaren.app.common.ResourceEntry;

/**
 * The home screen's (tablet) list of pre-fills of the chosen project.
 */
final class HomeListAdapter extends ContactListAdapter {
    private final MainActivity activity;

    HomeListAdapter(MainActivity a) {
        super(a);
        this.activity = a;
        // The sort field is set once in the constructor, so every reload keeps this order.
        this.setSortField("FriendlyName");
    }

    final void refresh() {
        this.reload();
    }

    final void setProject(ProjectItem project) {
        // This only sets the filter. Whether the rows reload is up to the superclass and refresh.
        this.setProjectFilter(project);
    }

    final ResourceEntry getPreFill(int position) {
        return this.getContact(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A row view is inflated only when there is none to reuse. A recycled row keeps its layout
        // and only has both texts replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final ResourceEntry entry = this.getContact(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(entry.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
            FileUtils.formatRelativeDate(entry.date, this.activity.getApplicationContext()));
        return convertView;
    }
}
