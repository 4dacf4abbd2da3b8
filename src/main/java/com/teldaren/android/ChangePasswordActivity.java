/*
 * Password change screen with old, new and confirm fields, a change button and a status line; a
 * fresh launch takes the username from the intent and shows a password-expired notice. On tablets
 * a progress bar and a logo background are set up, so progressBar stays null on phones, and
 * createListener returns the matching tablet or phone callback. The task tracker and the username
 * survive recreation through the saved instance state. Tasks are cancelled on pause, and on resume
 * a running upload task, if there is one, is reattached with a new callback.
 */
package com.teldaren.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldaren.app.common.FormUploadTask;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.TaskListener;

public class ChangePasswordActivity extends Activity
{
    EditText oldPasswordField;
    EditText newPasswordField;
    EditText confirmPasswordField;
    Button changeButton;
    TextView statusView;
    ProgressBar progressBar;

    String username;
    
    ManagedTaskTracker taskManager;
    
    /**
     * Each call builds a new callback bound to this activity instance, which onResume uses to
     * reattach the running task.
     */
    final TaskListener createListener()
    {
        if (LayoutUtils.isTablet(this))
        {
            return new ChangePasswordTaskCallback(this);
        }
        else
        {
            return new LoginProgressCallback(this);
        }
    }
    
    // enables or disables the input controls while the password change runs
    void setInputsEnabled(boolean enabled)
    {
        oldPasswordField.setEnabled(enabled);
        newPasswordField.setEnabled(enabled);
        confirmPasswordField.setEnabled(enabled);
        changeButton.setEnabled(enabled);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.changepassword);
        setTitle(getString(R.string.changepassword_label, getString(R.string.app_name)));
        
        oldPasswordField = (EditText) findViewById(R.id.changepassword_oldPassword);
        newPasswordField = (EditText) findViewById(R.id.changepassword_newPassword);
        confirmPasswordField = (EditText) findViewById(R.id.changepassword_confirmPassword);
        changeButton = (Button) findViewById(R.id.changepassword_changePassword);
        statusView = (TextView) findViewById(R.id.changepassword_status);
        
        if (LayoutUtils.isTablet(this))
        {
            progressBar = (ProgressBar) findViewById(R.id.changepassword_progress);
            View content = findViewById(R.id.changepassword_content);
            content.setBackgroundDrawable(new LogoDrawable(this));
        }
        
        changeButton.setOnClickListener(new ChangePasswordClickListener(this));
        
        // Restored state takes priority over the intent, so the expired-password notice appears
        // only on first creation and not after recreation.
        if (savedInstanceState != null)
        {
        	taskManager = ManagedTaskTracker.fromBundle(savedInstanceState);
        	username = savedInstanceState.getString(KEY_USERNAME);
        }
        else
        {
        	taskManager = new ManagedTaskTracker();
        	username = getIntent().getStringExtra(KEY_USERNAME);
            statusView.setText(R.string.changepassword_passwordExpired);
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        taskManager.cancelAll();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();

        // Tasks are tracked under the upload task's canonical class name; this step only
        // reattaches and never starts a task.
        taskManager.reattach(FormUploadTask.class.getCanonicalName(), createListener());
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        taskManager.saveState(outState);
        outState.putString(KEY_USERNAME, username);
    }
    
    private static final String KEY_USERNAME  = "com.teldaren.android.ChangePasswordActivity.KEY_USERNAME";
}
