/*
 * Button listener for the invalid-email alert raised by the add button; its empty body leaves the
 * dialog's own dismissal as the only effect.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class InvalidEmailDismissListener implements DialogInterface.OnClickListener {
	
	final AddButtonClickListener parent;
	
	InvalidEmailDismissListener(AddButtonClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		
	}
}
