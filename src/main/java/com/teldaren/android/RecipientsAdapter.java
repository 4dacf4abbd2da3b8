/*
 * Feeds the activity's displayItems to a list view, inflating a mandatory or an optional row
 * layout for each entry. Each row shows the display name with the email beneath it, or the email
 * alone when there is no name. Optional rows also show a check that reflects whether the entry's
 * key is in selectedRecipients.
 */
package com.teldaren.android;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

final class RecipientsAdapter extends BaseAdapter {
	
	final SelectRecipientsActivity activity;
	
	public RecipientsAdapter(SelectRecipientsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final int getCount() {
		return activity.displayItems.size();
	}

	@Override
	public final Object getItem(int position) {
		return activity.displayItems.get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		// Ids are plain positions, which is why hasStableIds returns false: once displayItems
		// changes, the same id can refer to a different entry.
		return (long)position;
	}
	
	@Override
	public final boolean hasStableIds() {
		return false;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RecipientEntry aRecipient = (RecipientEntry)activity.displayItems.get(position);
		
		LayoutInflater inflater = LayoutInflater.from(activity);
		
		int resource = aRecipient.mandatory ? R.layout.selectrecipients_item_mandatory : R.layout.selectrecipients_item_optional;
		View rowView = inflater.inflate(resource, parent, false);
		TextView itemLabelText = (TextView)rowView.findViewById(R.id.selectrecipients_itemLabel);
		TextView itemEmailText = (TextView)rowView.findViewById(R.id.selectrecipients_itemEmail);
		String cName = aRecipient.getDisplayName();
		String secondaryLabel = null;
		
		if (cName != null && cName.length() > 0) {
			itemLabelText.setText(cName);
			secondaryLabel = aRecipient.email;
		} else {
			itemLabelText.setText(aRecipient.email);
			secondaryLabel = "";
		}
		
		itemEmailText.setText(secondaryLabel);
		// Only the optional layout's label is cast to CheckedTextView, so mandatory rows never get
		// a check state.
		if (!aRecipient.mandatory) {
			((CheckedTextView)itemLabelText).setChecked(activity.selectedRecipients.contains(aRecipient.contact));
		}
		
		return rowView;
	}
}
