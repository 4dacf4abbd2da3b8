/*
 * OK handler for the OK-and-Cancel layout. It dismisses the dialog and reports selection 1 under
 * the callback key when a listener is attached.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class ScriptDialogOkListener implements DialogInterface.OnClickListener {
	ScriptDialogOkListener(ScriptDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.dismiss();
		if (fragment.listener != null) {
			fragment.listener.handleSelection(fragment.callbackKey, 1);
		}
	}

	final ScriptDialogFragment fragment;
}
