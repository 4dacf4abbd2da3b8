package com.teldaren.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class DoneClickListener implements View.OnClickListener {

	final SelectRecipientsActivity activity;
	
	DoneClickListener(SelectRecipientsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Called before selectedRecipients is read into the result intent.
		activity.addRegionRecipients();
		
		Intent data = new Intent(); // Creates a new intent to contain the resulting data
		// This key must match the one the calling activity reads from the result.
		data.putExtra("com.teldaren.android.SelectRecipientsActivity.selectedRecipients", activity.selectedRecipients);
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish(); // Finishes the child activity
	}
}
