/*
 * OK handler for script dialogs whose button count matches no other case. It dismisses the dialog,
 * then reports selection 1 under the callback key if a listener is attached.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class ScriptDialogDefaultListener implements DialogInterface.OnClickListener {
	ScriptDialogDefaultListener(ScriptDialogFragment fragment) {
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
