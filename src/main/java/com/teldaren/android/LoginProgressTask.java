/*
 * Drives a login inside a modal progress dialog. createDialog builds a spinning horizontal dialog
 * that is not cancelable, and onProgress switches it to a count once totals arrive. handleResult
 * then opens the main screen, opens the password change screen, or shows the error on the login
 * screen's status text.
 */
package com.teldaren.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.teldaren.app.common.DownloadResult;
import com.teldaren.app.common.ImmediateDialogListener;

final class LoginProgressTask extends ImmediateDialogListener {
    /*************************************************************************** Fields
     *************************************************************************/
    private final LoginActivity activity;
    /**
     * Set only in createDialog, and onProgress uses it, so the dialog must be created before the
     * first progress update.
     */
    private ProgressDialog progressDialog;

    /*************************************************************************** Methods
     *************************************************************************/

    LoginProgressTask(LoginActivity a){
        this.activity = a;
    }

    @Override
    public final void handleResult(Object rawResult) {
        final DownloadResult result = (DownloadResult)rawResult;
        super.handleResult(result);

        final LoginActivity callbackActivity = this.activity;
        // Stamps the activity time first, so an inactivity timer that reads the saved timestamp
        // counts from this login rather than from an older value.
        if (result.error == null) {
            // Save timestamp.
            InactivityTimer.recordActivity(callbackActivity);

            // Successful completion of login.
            activity.startActivity(new Intent(callbackActivity, MainActivity.class));
            // The login screen is closed here, so Back from the main screen does not return to it.
            callbackActivity.finish();
        } else {
            // User login failed.
            if ("PasswordExpired".equals(result.errorMessage)){
                // Go to change password screen.
                final Intent intent = new Intent(callbackActivity, ChangePasswordActivity.class);
                // Passes the trimmed username, so the password change screen knows which account
                // to update.
                intent.putExtra("com.teldaren.android.ChangePasswordActivity.KEY_USERNAME", this.activity.usernameField.getText().toString().trim());
                activity.startActivity(intent);
                // The login screen is finished so it is not left behind the password change
                // screen.
                callbackActivity.finish();
            } else {
                // Set status text to the error message.
                callbackActivity.statusView.setText(
                    String.format(this.activity.getString(R.string.common_errorFmt), result.error.getMessage()));
            }
        }
    }

    @Override
    public final void onProgress(Object[] rawProgress) {
        final Integer[] progress = (Integer[]) rawProgress;
        // The base class gets an empty array, not the actual counts.
        super.onProgress(new Integer[0]);

        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setMax(progress[1]);
        // progress[0] is the amount done and progress[1] is the total. For example, {3, 10} shows
        // 3 of 10 once the bar is determinate.
        this.progressDialog.setProgress(progress[0]);
    }

    @Override
    protected final Dialog createDialog() {
        // Create login progress dialog
        this.progressDialog = new ProgressDialog(this.activity);
        // Horizontal style with indeterminate set, so the bar animates until the first progress
        // update gives real numbers.
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(this.activity.getResources().getString(R.string.login_msgLoggingIn));

        return this.progressDialog;
    }
}
