/*
 * Screen for activating the app, with an ID field pre-filled from the device ID, a button whose
 * click listener drives activation, and a status line. On tablets the content gets a logo
 * background and a progress bar is looked up, so progressBar stays null on phones. createListener
 * chooses between a tablet and a phone callback by the same check. A task tracker keeps the
 * activation task across recreation: it is restored in onCreate, cancelled on pause, reattached on
 * resume and saved with the instance state.
 */
package com.teldaren.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldaren.app.common.FileDownloadTask;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.TaskListener;

public class ActivateActivity extends Activity
{
	EditText activationIdField;
	Button activateButton;
	TextView statusView;
	ProgressBar progressBar;
	
	ManagedTaskTracker taskManager;
	
    /**
     * Returns a new callback on every call, bound to this activity instance, and chooses its type
     * by the same tablet check that onCreate uses.
     */
    final TaskListener createListener()
    {
        if (LayoutUtils.isTablet(this))
        {
            return new ActivateTask(this);
        }
        else
        {
            return new ActivateAsyncTask(this, (byte) 0);
        }
    }
    
    // enables or disables the input controls while activation runs
    void setInputsEnabled(boolean enabled)
    {
        activationIdField.setEnabled(enabled);
        activateButton.setEnabled(enabled);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.activate);
      setTitle(getString(R.string.activate_label, getString(R.string.app_name)));
      
      activationIdField = (EditText) findViewById(R.id.activate_activationID);
      activateButton = (Button) findViewById(R.id.activate_activate);
      statusView = (TextView) findViewById(R.id.activate_status);
      
      if (LayoutUtils.isTablet(this))
      {
          View content = findViewById(R.id.activate_content);
          content.setBackgroundDrawable(new LogoDrawable(this));
        progressBar = (ProgressBar) findViewById(R.id.activate_progress);
      }
      
      activateButton.setOnClickListener(new ActivateButtonListener(this, (byte) 0));
      
      TelephonyManager phonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      String id = phonyManager.getDeviceId();
      activationIdField.setText(id);
      statusView.setText("");
      
   // create task manager
      taskManager = savedInstanceState != null ? ManagedTaskTracker.fromBundle(savedInstanceState)
        		: new ManagedTaskTracker();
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

        // Only reattaches a task kept under the download task's class name; nothing in this method
        // starts one.
        taskManager.reattach(FileDownloadTask.class.getCanonicalName(), createListener()); 
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        taskManager.saveState(outState);
    }
}
