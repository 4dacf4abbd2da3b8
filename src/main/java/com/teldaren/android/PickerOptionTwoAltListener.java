/*
 * Dialog button listener that reports selection 2 to its ScriptDialogFragment, whatever button
 * index the dialog passes in.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class PickerOptionTwoAltListener implements DialogInterface.OnClickListener {
	
	final ScriptDialogFragment owner;
	
	PickerOptionTwoAltListener(ScriptDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		owner.reportSelection(2);
	}
}
