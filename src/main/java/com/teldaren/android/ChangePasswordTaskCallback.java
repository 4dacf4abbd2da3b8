/*
 * Mirrors a `FormUploadTask` in the password screen's own widgets rather than in a dialog.
 * `onStart` locks the inputs and shows an indeterminate bar. `onProgress` switches the bar to show
 * real counts. `handleResult` unlocks the inputs, hides the bar, and either opens `MainActivity`
 * or writes the error into `statusView`.
 */
package com.teldaren.android;

import android.content.Intent;
import android.view.View;

import com.teldaren.app.common.BaseTaskListener;
import com.teldaren.app.common.FormUploadResult;

final class ChangePasswordTaskCallback extends BaseTaskListener {
	final ChangePasswordActivity activity;

	ChangePasswordTaskCallback(ChangePasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		activity.setInputsEnabled(false);
		activity.statusView.setText("");
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.progressBar.setIndeterminate(true);
	}

	@Override
	public void onProgress(Object[] p) {
		// Progress arrives as [current, max]; for example [3, 10] shows 3 of 10.
		Integer[] progressParams = (Integer[]) p;

		// The base class receives an empty array, not the real counts.
		super.onProgress(new Integer[0]);

		activity.progressBar.setIndeterminate(false);
		activity.progressBar.setMax(progressParams[1]);
		activity.progressBar.setProgress(progressParams[0]);
	}

	@Override
	public void handleResult(Object r) {
		FormUploadResult formTaskResult = (FormUploadResult) r;

		super.handleResult(formTaskResult);

		activity.setInputsEnabled(true);
		activity.progressBar.setVisibility(View.INVISIBLE);

		// A null error means the upload succeeded.
		if (formTaskResult.error == null) {

			InactivityTimer.recordActivity(activity);

			Intent intent = new Intent(activity, MainActivity.class);
			// `CLEAR_TASK` together with `NEW_TASK` removes the existing task's activities, so
			// Back cannot return to the password screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			activity.startActivity(intent);

		} else {
			// The error message fills the placeholder in the shared `common_errorFmt` string.
			activity.statusView.setText(String.format(
					activity.getString(R.string.common_errorFmt),
					formTaskResult.error.getMessage()));
		}
	}
}
