package com.teldaren.android;

import android.content.DialogInterface;

/**
 * Holds the rejected text and checkbox state and passes both back through showAddEmailDialog.
 */
final class InvalidEmailRetryListener implements DialogInterface.OnClickListener {
	
	final boolean checked;
	final String email;
	final AddRecipientClickListener parent;
	
	InvalidEmailRetryListener(final AddRecipientClickListener aparent, final String email, boolean checked) {
		this.parent = aparent;
		this.email = email;
		this.checked = checked;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		parent.activity.showAddEmailDialog(email, checked);
	}
}
