/*
 * Saves the pen chosen in a pen options dialog as the default pen when that dialog is cancelled.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import com.teldaren.forms.view.PenOptionsDialog;

final class UserSettingsCancelListener implements DialogInterface.OnCancelListener {
	final UserSettingsActivity activity;
	
	UserSettingsCancelListener(UserSettingsActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public final void onCancel(DialogInterface dialog) {
		// The cast fails if this listener is attached to any dialog other than a PenOptionsDialog.
		activity.saveDefaultPen((PenOptionsDialog)dialog);
	}
}
