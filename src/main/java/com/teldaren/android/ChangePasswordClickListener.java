/*
 * Validates the password form when the button is tapped and starts the change only if every check
 * passes. The checks run in order: old password present, new password present, confirmation
 * matches. Each failure shows an alert and returns, so only the first problem is reported. All
 * inputs are trimmed first, so a value of only spaces counts as empty.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.view.View;

import com.teldaren.app.common.FormUploadTask;

final class ChangePasswordClickListener implements View.OnClickListener {
	final ChangePasswordActivity activity;

	ChangePasswordClickListener(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String oldPassword = activity.oldPasswordField.getText().toString().trim();
		String newPassword = activity.newPasswordField.getText().toString().trim();
		String confirmPassword = activity.confirmPasswordField.getText().toString()
				.trim();

		if (oldPassword.length() == 0) {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.changepassword_missingOldPassword)
					.show();
			return;
		}

		if (newPassword.length() == 0) {
			new AlertDialog.Builder(activity)
					.setMessage(R.string.changepassword_missingNewPassword)
					.show();
			return;
		}

		// The comparison uses the trimmed values, so "abc " and "abc" match; an empty confirmation
		// fails here because the new password is known to be non-empty.
		if (!newPassword.equals(confirmPassword)) {
			new AlertDialog.Builder(activity)
					.setMessage(
							R.string.changepassword_confirmPasswordMismatch)
					.show();
			return;
		}

		// The task is keyed by `FormUploadTask`'s canonical name, and its parameters go in this
		// order: username, old password, new password.
		activity.taskManager.execute(FormUploadTask.class
				.getCanonicalName(), new FormUploadTask(activity
				.getApplicationContext()), activity.createListener(),
				new String[] { activity.username, oldPassword, newPassword });
	}
}
