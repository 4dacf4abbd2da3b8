/*
 * A login screen that keeps a task tracker across recreation and reattaches a callback to a
 * running ContactDownloadTask on every resume. The callback type depends on the device: tablets
 * get LoginTask and others get LoginProgressTask. This matches onCreate, which sets up the
 * progress bar and logo background only on tablets. Login button clicks go to LoginClickListener,
 * and onPause cancels every tracked task.
 */
package com.teldaren.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldaren.app.common.ContactDownloadTask;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.TaskListener;

public class LoginActivity extends Activity {

    EditText usernameField;
    EditText passwordField;
    Button loginButton;
    TextView statusView;

    /**
     * Set only on tablets and null otherwise.
     */
    ProgressBar progressBar;

    ManagedTaskTracker requestManager;

    /**
     * Uses the same isTablet check as onCreate, so the callback type matches the layout parts
     * prepared there.
     */
    final TaskListener createLoginCallback() {
        if (LayoutUtils.isTablet(this))
            return new LoginTask(this);
        else
            return new LoginProgressTask(this);
    }

    /**
     * Enables or disables the three inputs together; the status view is not changed.
     */
    void setControlsEnabled(boolean enabled) {
        this.usernameField.setEnabled(enabled);
        this.passwordField.setEnabled(enabled);
        this.loginButton.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.login);
        this.setTitle(this.getString(R.string.login_label, this.getString(R.string.app_name)));

        this.usernameField = (EditText) this.findViewById(R.id.login_username);
        this.passwordField = (EditText) this.findViewById(R.id.login_password);
        this.loginButton = (Button) this.findViewById(R.id.login_login);
        this.statusView = (TextView) this.findViewById(R.id.login_status);

        if (LayoutUtils.isTablet(this)) {
            this.progressBar = (ProgressBar) this.findViewById(R.id.login_progress);
            final View loginContentView = this.findViewById(R.id.login_content);
            loginContentView.setBackgroundDrawable(new LogoDrawable(this));
        }

        this.loginButton.setOnClickListener(new LoginClickListener(this));
        this.statusView.setText("");

        // A restored tracker lets onResume reattach to a download started before recreation.
        if (savedInstanceState != null) {
            this.requestManager = ManagedTaskTracker.fromBundle(savedInstanceState);
        } else {
            this.requestManager = new ManagedTaskTracker();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.requestManager.cancelAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is rebuilt with this activity on every resume, and matched to the task by
        // ContactDownloadTask's canonical name.
        this.requestManager.reattach(ContactDownloadTask.class.getCanonicalName(), this.createLoginCallback());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.requestManager.saveState(outState);
    }

}
