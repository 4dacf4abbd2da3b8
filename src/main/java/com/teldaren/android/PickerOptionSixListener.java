/*
 * Dialog button listener that reports selection 6 to its owning ScriptDialogFragment, ignoring the
 * button index it receives.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class PickerOptionSixListener implements DialogInterface.OnClickListener {
	
	final ScriptDialogFragment owner;
	
	PickerOptionSixListener(ScriptDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		owner.reportSelection(6);
	}
	
	
}
