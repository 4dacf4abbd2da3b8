/*
 * List adapter for sent forms, newest first. Each row reuses or inflates the platform two-line
 * layout. The top line shows the form's friendly name. The bottom line fills a format with the
 * relative send time and an uploading or completed status.
 */
package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldaren.app.common.FileUtils;
import com.teldaren.app.common.FormEntry;
import com.teldaren.app.common.FormListAdapter;

final class SentFormsAdapter2 extends FormListAdapter {
	
	final SentFormsListActivity activity;
	
	public SentFormsAdapter2(SentFormsListActivity activity) {
		super(activity);
		this.activity = activity;
		// Descending timestamp order puts the most recently sent form at the top of the list.
		setSortColumn("Timestamp DESC");
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; only a null convertView is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		TextView text1 = (TextView)convertView.findViewById(android.R.id.text1);
		TextView text2 = (TextView)convertView.findViewById(android.R.id.text2);
		FormEntry entry = getEntry(position);
		text1.setText(entry.resource.friendlyName);

		// The timestamp is formatted relative to now using the application context.
		String timestamp = FileUtils.formatRelativeDate(entry.resource.timestamp, activity.getApplicationContext());
		
		String status;
		// An entry with an upload record is shown as uploading; any other entry is shown as
		// completed.
		if (entry.upload != null) {
			status = activity.getString(R.string.sentformslist_uploading);
		} else {
			status = activity.getString(R.string.sentformslist_completed);
		}
			
		text2.setText(String.format(activity.getString(R.string.sentformslist_sentFmt), timestamp, status));

		return convertView;
	}
}
