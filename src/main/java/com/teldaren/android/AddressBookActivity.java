/*
 * Lists address book contacts for the current user session, opens a contact for editing, and runs
 * delete, export and import jobs through a task tracker keyed by the TASK_ constants. Contacts are
 * loaded through a LoaderManager loader on every resume, and again whenever an edit ends with any
 * result other than cancelled. The tracker, the session and the selected contact UUIDs are saved
 * in onSaveInstanceState and restored in onCreate; a fresh activity takes its session from the
 * launching intent instead. onResume reattaches callbacks for all three task keys, registers the
 * shared broadcast receiver and starts the inactivity timer, and onPause undoes each of these.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.teldaren.app.common.AddressBookContact;
import com.teldaren.app.common.ApplyFormTask;
import com.teldaren.app.common.DeleteDraftsTask;
import com.teldaren.app.common.DraftKey;
import com.teldaren.app.common.ImportVcfTask;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.UserSession;
import com.teldaren.app.common.VcfImportParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AddressBookActivity extends ListActivity implements ContactEditListener {
    private ManagedTaskTracker taskManager;
    private InactivityTimer lifecycleHelper = new InactivityTimer(this);    
    private CommonLocalBroadcastReceiver localBroadcastReceiver = new CommonLocalBroadcastReceiver(this);

    /**
     * Session carried through intents and saved state; it supplies the user key for export and
     * import and is forwarded to the phone contact editor.
     */
    UserSession contactSelection;
    /**
     * UUIDs of the selected contacts; the size of this list decides whether the delete-selected
     * menu item appears, and its contents become the delete task's arguments.
     */
    ArrayList selectedContacts;
    /**
     * onCreate starts this list empty; onListItemClick looks up contacts in it by list position,
     * so it must line up with the rows shown.
     */
    List contacts;

    final void reloadContacts()
    {
        LoaderManager lm = getLoaderManager();
        // Uses loader id 0 with restartLoader, so a load already running is replaced by a fresh
        // one instead of its old results being reused.
        lm.restartLoader(0, null, new AddressBookLoaderCallbacks(this));
    }
    
    private void openContactEditor(AddressBookContact contact, boolean isNew)
    {
        // Tablets show the editor as a dialog fragment that reports back to onContactEdited;
        // phones start a separate activity and pass the session, the contact and the is-new flag
        // as extras.
        if (LayoutUtils.isTablet(this))
        {
            EditContactDialogFragment fragment = new EditContactDialogFragment(contact, isNew);
            fragment.setListener(this);
            fragment.show(getFragmentManager(), "fragment_edit_contact");
        }
        else
        {
            Intent i = new Intent(this, EditContactActivity.class);
            contactSelection.writeToIntent(i);
            
            i.putExtra("com.teldaren.android.EditContactActivity.KEY_CONTACT", contact);
            i.putExtra("com.teldaren.android.EditContactActivity.KEY_IS_NEW", isNew);
            
            startActivity(i);
        }
    }
    
    @Override
    public final void onContactEdited(int resultCode, AddressBookContact contact)
    {
        // Any result other than cancelled, such as RESULT_OK, reloads the list.
        if (resultCode != Activity.RESULT_CANCELED)
        {
            reloadContacts();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.addressbook);
      setTitle(getString(R.string.addressbook_label, getString(R.string.app_name)));
      
      if (LayoutUtils.isTablet(this))
      {
          View content = findViewById(R.id.addressbook_content);
          content.setBackgroundDrawable(new LogoDrawable(this));
      }

      // create task manager
      taskManager = savedInstanceState != null ? ManagedTaskTracker.fromBundle(savedInstanceState)
    		  : new ManagedTaskTracker();
      contactSelection = savedInstanceState != null ? UserSession.fromBundle(savedInstanceState)
    		  : UserSession.fromIntent(getIntent());
      selectedContacts = savedInstanceState != null ? (ArrayList)savedInstanceState.getSerializable(KEY_SELECTED_CONTACTS) 
    		  : new ArrayList();
      contacts = new ArrayList();
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addressbook, menu);
        return true;
    }
    
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);
        // The clicked row's position indexes the contacts list directly, and the contact opens as
        // an existing one, with isNew set to false.
        openContactEditor((AddressBookContact) contacts.get(position), false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.addressbook_menuAdd:
                openContactEditor(new AddressBookContact(), true);
                return true;
            case R.id.addressbook_menuDeleteSelected:
                {
                    // Copies the selected UUIDs into a typed array; for example, three selections
                    // give a UUID[3] that is passed as the delete task's arguments.
                    UUID[] souls = (UUID[]) selectedContacts.toArray(new UUID[selectedContacts.size()]);
                    taskManager.execute(TASK_DELETE,
                            new DeleteDraftsTask(getApplicationContext()),
                            new ExportProgressCallback(this),
                            souls);
                }
                return true;
            case R.id.addressbook_menuExport:
                {
                    DraftKey dk = new DraftKey();
                    dk.key = contactSelection.getUserKey();
                    // Builds the export path as contacts.vcf inside a fixed folder on external
                    // storage, then creates any missing parent folders before the export task
                    // runs.
                    dk.name = Environment.getExternalStorageDirectory() + File.separator
                            + "Field2Base" + File.separator + "contacts.vcf";
                    new File(dk.name).getParentFile().mkdirs();
                    
                    taskManager.execute(TASK_EXPORT,
                            new ApplyFormTask(getApplicationContext()),
                            new ExportResultCallback(this),
                            new DraftKey[]{dk});
                }
                return true;
            case R.id.addressbook_menuImport:
                {
                    VcfImportParams params = new VcfImportParams();
                    params.userKey = contactSelection.getUserKey();
                    
                    taskManager.execute(TASK_IMPORT,
                            new ImportVcfTask(getApplicationContext()),
                            new ImportResultCallback(this),
                            new VcfImportParams[]{params});
                }
                return true;
        }
        
        return super.onOptionsItemSelected(item);
    }
  
    @Override
    protected void onPause()
    {
        super.onPause();
        taskManager.cancelAll();
        lifecycleHelper.stop();
        localBroadcastReceiver.unregister();
    }
  
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.addressbook_menuDeleteSelected);
        // The item is enabled and visible only while at least one contact is selected.
        item.setEnabled(selectedContacts.size() > 0);
        item.setVisible(selectedContacts.size() > 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        lifecycleHelper.start();
        // Reloading on every resume picks up changes made while the activity was in the
        // background, such as edits made in the phone editor activity.
        reloadContacts();
        
        taskManager.reattach(TASK_DELETE, new ExportProgressCallback(this));
        taskManager.reattach(TASK_EXPORT, new ExportResultCallback(this));
        taskManager.reattach(TASK_IMPORT, new ImportResultCallback(this));
        
        localBroadcastReceiver.register(contactSelection);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        taskManager.saveState(outState);
        contactSelection.writeToBundle(outState);
        
        outState.putSerializable(KEY_SELECTED_CONTACTS, selectedContacts);
    }
    
    private static final String KEY_SELECTED_CONTACTS = "com.teldaren.android.AddressBookActivity.KEY_SELECTED_CONTACTS";
    private static final String TASK_DELETE = "com.teldaren.android.AddressBookActivity.TASK_DELETE";
    private static final String TASK_EXPORT = "com.teldaren.android.AddressBookActivity.TASK_EXPORT";
    private static final String TASK_IMPORT = "com.teldaren.android.AddressBookActivity.TASK_IMPORT";
}
