/*
 * Lists drafts as two-line rows: the title, then the relative time of the last save. Rows are
 * ordered by Title and filtered by project. DraftItemClickListener maps a tapped position back to
 * a Draft through getDraft, which reads the same rows getView shows.
 */
package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaren.app.common.Draft;
import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.ProjectItem;
import com.teldaren.app.common.ResourceListAdapter;

/**
 * The home screen's (tablet) list of drafts of the chosen project.
 */
final class SavedDraftsAdapter extends ResourceListAdapter {
    private final MainActivity activity;

    SavedDraftsAdapter(MainActivity a) {
        super(a);
        this.activity = a;
        // The order is set once here, so every reload keeps drafts sorted by title.
        this.setOrderBy("Title");
    }

    final void refresh() {
        this.reload();
    }

    final void setProject(ProjectItem project) {
        // This sets the filter only; refresh reloads the rows.
        this.setProjectFilter(project);
    }

    final Draft getDraft(int position) {
        return this.getItemAt(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when Android passes no recycled view. Recycled rows get both
        // texts overwritten, so a reused row never keeps the values of another draft.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        final Draft draft = this.getItemAt(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(draft.title);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
            FileUtils.formatRelativeDate(draft.lastSaveTime, this.activity.getApplicationContext()));
        return convertView;
    }
}
