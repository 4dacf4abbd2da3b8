/*
 * Handles a login that shows progress inline on the login screen instead of in a dialog. onStart
 * locks the form and shows a spinning bar, and onProgress turns it into a count. handleResult
 * unlocks the form and then goes to the main screen, goes to the password change screen, or shows
 * the error in the status text.
 */
package com.teldaren.android;

import android.content.Intent;
import android.view.View;

import com.teldaren.app.common.BaseTaskListener;
import com.teldaren.app.common.DownloadResult;

final class LoginTask extends BaseTaskListener {
    /*************************************************************************** Fields
     *************************************************************************/
    private final LoginActivity activity;

    /*************************************************************************** Methods
     *************************************************************************/

    LoginTask(LoginActivity a){
        this.activity = a;
    }

    @Override
    public final void handleResult(Object rawResult) {
        final DownloadResult result = (DownloadResult)rawResult;
        super.handleResult(result);

        // Stop spinning progress
        this.activity.setControlsEnabled(true);
        // Controls are enabled again and the bar is hidden before the result is checked, so the
        // form is usable after both success and failure.
        this.activity.progressBar.setVisibility(View.INVISIBLE);

        final LoginActivity callbackActivity = this.activity;
        if (result.error == null) {
            // Save timestamp.
            InactivityTimer.recordActivity(callbackActivity);

            // Successful completion of login. Create new intent to main activity.
            final Intent intent = new Intent(callbackActivity, MainActivity.class);
            // Starting a new, cleared task removes the login screen from the stack, so it is not
            // finished explicitly here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.activity.startActivity(intent);
        } else {
            // User login failed.
            if ("PasswordExpired".equals(result.errorMessage)){
                // Go to change password screen.
                final Intent intent = new Intent(callbackActivity, ChangePasswordActivity.class);
                // Passes the trimmed username to the password change screen.
                intent.putExtra("com.teldaren.android.ChangePasswordActivity.KEY_USERNAME", this.activity.usernameField.getText().toString().trim());
                // Clears the task in the same way as the success path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.activity.startActivity(intent);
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
        // The base class receives an empty array rather than the counts.
        super.onProgress(new Integer[0]);

        this.activity.progressBar.setIndeterminate(false);
        this.activity.progressBar.setMax(progress[1]);
        // progress[0] is done and progress[1] is the total. For example, {5, 20} shows a quarter
        // filled.
        this.activity.progressBar.setProgress(progress[0]);
    }

    @Override
    public final void onStart() {
        super.onStart();

        this.activity.setControlsEnabled(false);
        // Clears any earlier error, so an old message is not shown during a new attempt.
        this.activity.statusView.setText("");
        this.activity.progressBar.setVisibility(View.VISIBLE);
        this.activity.progressBar.setIndeterminate(true);
    }
}
