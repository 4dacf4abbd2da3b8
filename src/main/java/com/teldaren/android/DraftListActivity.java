/*
 * Lists saved drafts filtered by a project chosen in a spinner and opens a draft for editing on
 * click. Deleting one, all or the selected drafts always goes through a yes/no dialog first. Each
 * resume reloads projects and drafts, registers a receiver for drafts-changed and
 * data-update-complete broadcasts and the shared failure receiver, and starts the inactivity
 * timer; onPause releases all of these. The task tracker, the user session and the selected draft
 * UUIDs are saved with the instance state and restored in onCreate, while a new activity takes its
 * session from the intent.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.DeleteDraftTask;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.ProjectAdapter;
import com.teldaren.app.common.ProjectItem;
import com.teldaren.app.common.UserSession;

import java.util.ArrayList;
import java.util.UUID;

public class DraftListActivity extends ListActivity {
	ManagedTaskTracker taskManager;
	private InactivityTimer lifecycleHelper = new InactivityTimer(this);	
    private CommonLocalBroadcastReceiver localBroadcastReceiver = new CommonLocalBroadcastReceiver(this);
    private DataUpdateReceiver4 draftsChangedReceiver = new DataUpdateReceiver4(this);
	private UserSession selectionHelper;

	/**
	 * UUIDs of the drafts the user selected; while this list is non-empty the menu offers
	 * delete-selected instead of delete-all.
	 */
	ArrayList selectedDrafts;
	DraftListAdapter draftAdapter;

	ProjectAdapter filterAdapter;
	/**
	 * Starts as the default project from DataAccess and is applied to the draft adapter before the
	 * first load.
	 */
	ProjectItem draftFilter;
	
	/**
	 * Every delete path goes through this dialog; the UUIDs are handed to the yes-button listener,
	 * and No does nothing.
	 */
	private void confirmDelete(UUID... souls) 
	{
		new AlertDialog.Builder(this)
						.setMessage(R.string.draftlist_confirmDelete)
						.setPositiveButton(R.string.dialog_yes, new DeleteDraftsClickListener(this, souls))
						.setNegativeButton(R.string.dialog_no, null)
						.show();
	}
	
	void reloadDrafts()
	{
		draftAdapter.reload();
	}
	
	@Override
  public boolean onContextItemSelected(MenuItem item) 
  {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		
		if (item.getItemId() == R.id.draftlist_itemMenuDelete) {
			// A long press deletes only the pressed row's draft, found by the adapter position in
			// the context menu info.
			confirmDelete(draftAdapter.getItemAt(info.position).draftKey);
			return true;
		}
		else {
			return super.onContextItemSelected(item);
		}
  }
	
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
	
			setContentView(R.layout.draftlist);
			setTitle(getString(R.string.draftlist_label, getString(R.string.app_name)));
	
			if (LayoutUtils.isTablet(this))
			{
				View content = findViewById(R.id.draftlist_content);
				content.setBackgroundDrawable(new LogoDrawable(this));
			}
	
			registerForContextMenu(getListView());

      draftAdapter = new DraftListAdapter(this);
	    setListAdapter(draftAdapter);

	    filterAdapter = new ProjectAdapter(this); 
	    Spinner s = (Spinner) findViewById(R.id.resource_filter);
	    s.setAdapter(filterAdapter);
	    filterAdapter.registerDataSetObserver(new SpinnerDataObserver2(this, s));
	    s.setOnItemSelectedListener(new DraftSpinnerSelectionListener(this));
      draftFilter = DataAccess.getInstance(this).getDefaultProject();
	    draftAdapter.setProjectFilter(draftFilter);
			
	    // create task manager
	    if (savedInstanceState != null)
        {
        	taskManager = ManagedTaskTracker.fromBundle(savedInstanceState);
        	selectionHelper = UserSession.fromBundle(savedInstanceState);
        	selectedDrafts = (ArrayList)savedInstanceState.getSerializable(KEY_SELECTED_DRAFTS);
        }
        else
        {
        	taskManager = new ManagedTaskTracker();
        	selectionHelper = UserSession.fromIntent(getIntent());
        	selectedDrafts = new ArrayList();
        }
		}

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) 
  {
		menu.setHeaderTitle(R.string.draftlist_itemMenuTitle);
		getMenuInflater().inflate(R.menu.draftlist_item, menu);
  }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.draftlist, menu);
        return true;
    }
    
    public void onListItemClick(ListView l, View v, int position, long id) {
			super.onListItemClick(l, v, position, id);
			
			Draft draft = draftAdapter.getItemAt(position);
			Intent intent = new Intent(this, EditDraftActivity.class);
			selectionHelper.writeToIntent(intent);
			// The editor receives the draft's key under the draftId extra, along with the session.
			intent.putExtra("draftId", draft.draftKey);
			startActivity(intent);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
			UUID[] souls;
			switch (item.getItemId()) {
	
			case R.id.draftlist_menuDeleteAll:
				// Collects the key of every row the adapter currently holds; for example, five
				// rows give a UUID[5].
				souls = new UUID[draftAdapter.getCount()];
				for (int i = 0; i < draftAdapter.getCount(); i++) {
					souls[i] = draftAdapter.getItemAt(i).draftKey;
				}
				confirmDelete(souls);
				break;
	
			case R.id.draftlist_menuDeleteSelected:
				// Passing a zero-length array lets toArray size the result itself; three selected
				// UUIDs give a UUID[3].
				souls = (UUID[]) selectedDrafts.toArray(new UUID[0]);
				confirmDelete(souls);
				break;
			}

      // Both delete cases break instead of returning, so the superclass result is returned even
      // after they are handled.
      return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause()
    {
      super.onPause();
        taskManager.cancelAll();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(draftsChangedReceiver);
      lifecycleHelper.stop();
        localBroadcastReceiver.unregister();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
  		boolean selected = selectedDrafts.size() > 0;
  		MenuItem item = menu.findItem(R.id.draftlist_menuDeleteAll);
  		// Exactly one of the two delete items is shown: delete-all when nothing is selected, and
  		// delete-selected when one or more drafts are selected.
  		item.setVisible(!selected);
  		item.setEnabled(!selected);
  		MenuItem item2 = menu.findItem(R.id.draftlist_menuDeleteSelected);
  		item2.setVisible(selected);
  		item2.setEnabled(selected);
  		
  		return true;
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.teldaren.android.intent.action.DRAFTS_CHANGED");
        iFilter.addAction("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE");
        // Registered here and unregistered in onPause, so draft broadcasts are received only while
        // this list is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(draftsChangedReceiver, iFilter);
    	
    	filterAdapter.refresh();
        // Reloads the drafts on every resume, then reattaches any running delete task to a new
        // callback keyed by the delete task's class name.
        draftAdapter.reload();
        taskManager.reattach(DeleteDraftTask.class.getCanonicalName(), new DeleteDraftsTaskCallback(this));
        
        lifecycleHelper.start();
        localBroadcastReceiver.register(selectionHelper);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
      super.onSaveInstanceState(outState);
        taskManager.saveState(outState);
        selectionHelper.writeToBundle(outState);
    	
        outState.putSerializable(KEY_SELECTED_DRAFTS, selectedDrafts);
    }
    
    private final static String KEY_SELECTED_DRAFTS = "com.teldaren.android.DraftListActivity.selectedDrafts"; 
	
}
