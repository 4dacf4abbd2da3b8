/*
 * Shows an about screen built from a preference XML resource and loads extra about information in
 * the background through a task tracker. The tracker is restored from saved state in onCreate,
 * saved in onSaveInstanceState and cancelled on pause. On resume the loader is reattached or
 * started anew, and the inactivity timer runs only between resume and pause.
 */
package com.teldaren.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.TaskListener;

public class AboutActivity extends PreferenceActivity {
	
	private ManagedTaskTracker taskManager;
    private InactivityTimer lifecycleHelper = new InactivityTimer(this); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.about);
		setTitle(getString(R.string.about_label, getString(R.string.app_name)));
		
		// create task manager
	    taskManager = savedInstanceState != null ? ManagedTaskTracker.fromBundle(savedInstanceState) : new ManagedTaskTracker();
	}
	@Override
    protected void onPause()
    {
    	super.onPause();
    	taskManager.cancelAll();
	    lifecycleHelper.stop();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	
        TaskListener listener = new AboutInfoLoadTask(this, (byte) 0);
        // The loader's canonical class name is the task key, so a new load starts only when no
        // task under that key could be reattached.
        if (!taskManager.reattach(AboutInfoLoader.class.getCanonicalName(), listener))
        {
        	taskManager.execute(
        			AboutInfoLoader.class.getCanonicalName(), 
        			new AboutInfoLoader(getApplicationContext()), 
        			listener,
        			new Void[0]);
        }
        
        lifecycleHelper.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        taskManager.saveState(outState);
    }
}
