package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldaren.app.common.Draft;
import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.ResourceListAdapter;

/**
 * Row adapter for drafts, showing title, relative last-save time and a checkbox bound to
 * selectedDrafts by draftKey.
 */
final class DraftListAdapter extends ResourceListAdapter {
	final DraftListActivity activity;

	public DraftListAdapter(DraftListActivity activity) {
		super(activity);
		this.activity = activity;

		setOrderBy("Title");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so every field and the checkbox state must be reset for each
		// position.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			convertView = inflater.inflate(R.layout.list_item_2_checked, parent, false);
		}

		Draft draft = getItemAt(position);

		TextView text1 = (TextView) convertView.findViewById(R.id.list_item_text1);
		TextView text2 = (TextView) convertView.findViewById(R.id.list_item_text2);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.list_item_check);

		// Detach the recycled view's listener so that setChecked() below does not fire it
		checkBox.setOnCheckedChangeListener(null);

		text1.setText(draft.title);
		// The formatRelativeDate output is substituted into the last-saved format string.
		text2.setText(String.format(activity.getString(R.string.draftlist_lastSavedFmt), FileUtils.formatRelativeDate(draft.lastSaveTime, activity.getApplicationContext())));

		checkBox.setChecked(activity.selectedDrafts.contains(draft.draftKey));

		// Need to set onCheckedChangeListener's tag before setting it.
		checkBox.setTag(draft.draftKey);
		checkBox.setOnCheckedChangeListener(new RecipientCheckListener(this));

		return convertView;
	}
}
