/*
 * Starts a login when the login button is clicked, using the current contents of the username and
 * password fields.
 */
package com.teldaren.android;

import android.view.View;

import com.teldaren.app.common.ContactDownloadTask;

final class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity a){
        this.activity = a;
    }

    /**
     * The username is trimmed but the password is passed exactly as typed. The task's canonical
     * class name is the tag, and the callback comes from the activity.
     */
    @Override
    public final void onClick(View v) {
        // Run the task with the entered username and password.
        this.activity.requestManager.execute(ContactDownloadTask.class.getCanonicalName(),
            new ContactDownloadTask(this.activity.getApplicationContext()), this.activity.createLoginCallback(),
            new String[]{this.activity.usernameField.getText().toString().trim(), this.activity.passwordField.getText().toString()});
    }
}
