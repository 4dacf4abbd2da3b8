/*
 * Dialog button listener that reports selection 6 to its ScriptDialogFragment, whatever button
 * index the dialog passes in.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class PickerOptionSixAltListener implements DialogInterface.OnClickListener {
	
	final ScriptDialogFragment owner;
	
	PickerOptionSixAltListener(ScriptDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		owner.reportSelection(6);
	}
}
