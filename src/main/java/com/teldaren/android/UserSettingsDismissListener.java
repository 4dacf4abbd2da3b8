/*
 * Saves the pen chosen in a pen options dialog as the default pen whenever that dialog is
 * dismissed.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import com.teldaren.forms.view.PenOptionsDialog;

final class UserSettingsDismissListener implements DialogInterface.OnDismissListener {
	final UserSettingsActivity activity;
	
	UserSettingsDismissListener(UserSettingsActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public final void onDismiss(DialogInterface dialog) {
		// The cast fails if this listener is attached to any dialog other than a PenOptionsDialog.
		activity.saveDefaultPen((PenOptionsDialog)dialog);
	}
}
