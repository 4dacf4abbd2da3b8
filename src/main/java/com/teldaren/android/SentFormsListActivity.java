/*
 * Lists sent forms with a project filter spinner. From this list the user can open a form, start a
 * smart-fill draft from it, save it, or confirm clearing all forms. onCreate connects
 * SentFormsAdapter2 and ProjectAdapter to the views and applies the default project as the filter.
 * onResume refreshes both adapters, reattaches any running smart-fill task and registers for the
 * SENT_FORMS_CHANGED and DATA_UPDATE_COMPLETE local broadcasts. onPause cancels tasks and
 * unregisters all receivers. Which items the context menu offers depends on whether the resource
 * content is available and on the AllowSaveForm setting.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldaren.app.common.AppException;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.FormEntry;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.ProjectAdapter;
import com.teldaren.app.common.SmartFillRequest;
import com.teldaren.app.common.UserSession;

public class SentFormsListActivity extends ListActivity {
    /**
     * Backs the project spinner; FormSpinnerObserver watches it for data changes.
     */
    ProjectAdapter filterAdapter;
    SentFormsAdapter2 adapter;
    ManagedTaskTracker stateHelper;
    /**
     * Current project filter, given to the list adapter and used as the project id in smart-fill
     * requests.
     */
    com.teldaren.app.common.ProjectItem formFilter;
    UserSession launchParams;
    private DataUpdateReceiver3 updateReceiver;
    private InactivityTimer lifecycleHelper;
    private CommonLocalBroadcastReceiver broadcastReceiver;

    public SentFormsListActivity() {
        super();
        lifecycleHelper = new InactivityTimer(this);
        broadcastReceiver = new CommonLocalBroadcastReceiver(this);
        // Created once with the activity; registered in onResume and unregistered in onPause.
        updateReceiver = new DataUpdateReceiver3(this);
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuitem) {
        // The menu info's position identifies the long-pressed row.
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) menuitem.getMenuInfo();
        FormEntry formentry = adapter.getEntry(adaptercontextmenuinfo.position);
        if (menuitem.getItemId() == R.id.sentformslist_itemMenuSmartFill) {
            // The request combines the form's resource key, the session's user key and the filter
            // project's id; StartDraftTaskCallback receives the result.
            stateHelper.execute(com.teldaren.app.common.StartDraftWithSmartFillTask.class.getCanonicalName(),
                    new com.teldaren.app.common.StartDraftWithSmartFillTask(getApplicationContext()), new StartDraftTaskCallback(this), new SmartFillRequest[]{
                            new SmartFillRequest(formentry.resource.resourceKey, launchParams.getUserKey(), formFilter.getId())
                    });
            return true;
        }if (menuitem.getItemId() == R.id.saveform_menuSave) {
            (new AlertDialog.Builder(this)).setMessage(R.string.saveform_confirmSave).setPositiveButton(R.string.dialog_yes, new SaveFormListener(this, formentry))
                    .setNegativeButton(R.string.dialog_no, new SentFormsCancelListener(this)).show();
            return true;
        }
        return super.onContextItemSelected(menuitem);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sentformslist);
        setTitle(getString(R.string.sentformslist_label, new Object[]{getString(R.string.app_name)}));
        if (LayoutUtils.isTablet(this)) {
            findViewById(R.id.sentformslist_content).setBackgroundDrawable(new LogoDrawable(this));
        }
        registerForContextMenu(getListView());
        adapter = new SentFormsAdapter2(this);
        setListAdapter(adapter);
        filterAdapter = new ProjectAdapter(this);
        Spinner spinner = (Spinner) findViewById(R.id.resource_filter);
        spinner.setAdapter(filterAdapter);
        filterAdapter.registerDataSetObserver(new FormSpinnerObserver(this, spinner));
        spinner.setOnItemSelectedListener(new SpinnerItemListener(this));
        // The filter starts at the default project on each creation, because it isn't written to
        // the bundle.
        formFilter = DataAccess.getInstance(this).getDefaultProject();
        adapter.setCargoType(formFilter);
        // Only the task tracker and the session are restored; a new tracker is used on first
        // launch.
        if (bundle != null) {
            stateHelper = com.teldaren.app.common.ManagedTaskTracker.fromBundle(bundle);
            launchParams = com.teldaren.app.common.UserSession.fromBundle(bundle);
            return;
        } else {
            stateHelper = new ManagedTaskTracker();
            launchParams = com.teldaren.app.common.UserSession.fromIntent(getIntent());
            return;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final FormEntry formEntry = adapter.getEntry(info.position);
        final DataAccess dao = DataAccess.getInstance(this);

        contextmenu.setHeaderTitle(R.string.sentformslist_itemMenuTitle);
        getMenuInflater().inflate(R.menu.sentformslist_item, contextmenu);

        try {
            // Smart fill is removed from the menu when the resource content isn't available.
            if (!dao.isResourceContentAvailable(formEntry.resource.resourceKey)) {
                contextmenu.removeItem(R.id.sentformslist_itemMenuSmartFill);
            }
        } catch (AppException e) {
            // Rethrown unchecked, because onCreateContextMenu can't declare AppException.
            throw new RuntimeException(e);
        }

        // The save item is inflated into the same menu only when the AllowSaveForm setting is
        // true.
        if (dao.isSettingTrue("AllowSaveForm")) {
                getMenuInflater().inflate(R.menu.saveform, contextmenu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sentform, menu);
        return true;
    }

    @Override
    public void onListItemClick(ListView listview, View view, int i, long l) {
        super.onListItemClick(listview, view, i, l);
        FormEntry formentry = ((SentFormsAdapter2) getListAdapter()).getEntry(i);
        Intent intent = new Intent(this, ShowSentFormActivity.class);
        launchParams.writeToIntent(intent);
        // The viewer receives only the session and the resource key.
        intent.putExtra("com.teldaren.android.ShowSentFormActivity.resourceKey", formentry.resource.resourceKey);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // Clearing all forms needs confirmation; ClearSentFormsListener does the work.
        if (menuitem.getItemId() == R.id.sentform_menuDelete) {
            (new AlertDialog.Builder(this)).setMessage(R.string.sentformlist_confirmDeleteAll)
                    .setPositiveButton(R.string.dialog_yes, new ClearSentFormsListener(this))
                    .setNegativeButton(R.string.dialog_no, new SentFormsDismissListener(this)).show();
            return true;
        }
        else {
            return super.onOptionsItemSelected(menuitem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stateHelper.cancelAll();
        lifecycleHelper.stop();
        broadcastReceiver.unregister();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both adapters are refreshed on each resume, so changes made while paused appear.
        filterAdapter.refresh();
        adapter.refresh();
        // The reattach result is ignored, because smart fill starts only from the context menu.
        stateHelper.reattach(com.teldaren.app.common.StartDraftWithSmartFillTask.class.getCanonicalName(), new StartDraftTaskCallback(this));
        lifecycleHelper.start();
        broadcastReceiver.register(launchParams);
        // Either broadcast goes to updateReceiver while the activity is in the foreground.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.teldaren.android.intent.action.SENT_FORMS_CHANGED");
        intentfilter.addAction("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentfilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the same two values that onCreate restores.
        stateHelper.saveState(bundle);
        launchParams.writeToBundle(bundle);
    }
}
