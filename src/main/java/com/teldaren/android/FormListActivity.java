/*
 * Lists resources filtered by a project chosen in a spinner, and starts a background draft task
 * when one is clicked. onCreate creates the list and spinner adapters, applies the default project
 * as the first query, and restores the task tracker and session from saved state or takes them
 * from the intent. onResume registers for two local broadcasts, reattaches the draft callback,
 * refreshes both adapters and starts the timer and receiver. onPause cancels the tasks and undoes
 * each registration. onSaveInstanceState stores the tracker and session so a recreated activity
 * can pick them up.
 */
package com.teldaren.android;

import android.app.ListActivity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.ProjectAdapter;
import com.teldaren.app.common.ProjectItem;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.StartDraftParams;
import com.teldaren.app.common.StartDraftTask;
import com.teldaren.app.common.UserSession;

public class FormListActivity extends ListActivity {

    private ManagedTaskTracker requestManager;
    UserSession requestParams;

    private InactivityTimer lifecycleHelper;
    private CommonLocalBroadcastReceiver localReceiver;
    private DataUpdateReceiver downloadReceiver;

    ProjectAdapter filterAdapter;
    ProjectItem resourceFilter;
    FormListAdapter listAdapter;

    public FormListActivity() {
        this.lifecycleHelper = new InactivityTimer(this);
        this.localReceiver = new CommonLocalBroadcastReceiver(this);
        this.downloadReceiver = new DataUpdateReceiver(this);
    }

    /**
     * Reloads only the given activity's resource list; the project spinner's adapter is left
     * alone.
     */
    static void refreshList(FormListActivity activity) {
        activity.listAdapter.reload();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.formlist);
        this.setTitle(this.getString(R.string.formlist_label, this.getString(R.string.app_name)));
        
        // set background if on tablet
        if(LayoutUtils.isTablet(this)) {
        	final View listContentView = this.findViewById(R.id.formlist_content);
        	listContentView.setBackgroundDrawable(new LogoDrawable(this));
        }

        this.listAdapter = new FormListAdapter(this);
        this.setListAdapter(this.listAdapter);

        this.filterAdapter = new ProjectAdapter(this);
        final Spinner projectsSpinner = (Spinner) this.findViewById(R.id.resource_filter);
        projectsSpinner.setAdapter(this.filterAdapter);
        // Registered on the project adapter, so the observer is told whenever that adapter's data
        // changes.
        this.filterAdapter.registerDataSetObserver(new SpinnerVisibilityObserver(this, projectsSpinner));

        projectsSpinner.setOnItemSelectedListener(new FormItemSelectedListener(this));

        // Starts with the default project, so the list has a query before the user picks anything;
        // later choices go through the selection listener.
        this.resourceFilter = DataAccess.getInstance(this).getDefaultProject();
        this.listAdapter.setQuery(this.resourceFilter);

        if (savedInstanceState != null) {
            // Restoring the tracker lets onResume reattach a draft task that was running before
            // recreation.
            this.requestManager = ManagedTaskTracker.fromBundle(savedInstanceState);
            this.requestParams = UserSession.fromBundle(savedInstanceState);
        } else {
            this.requestManager = new ManagedTaskTracker();
            this.requestParams = UserSession.fromIntent(this.getIntent());
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // The draft is built from the clicked resource's key, the session's user key and the
        // current project's id. It is keyed by StartDraftTask's canonical name, which is the same
        // key onResume reattaches with.
        final Resource resource = ((FormListAdapter) this.getListAdapter()).getItemAt(position);
        this.requestManager.execute(StartDraftTask.class.getCanonicalName(),
                new StartDraftTask(this.getApplicationContext()),
                new StartDraftEvents(this, this.requestParams),
                new StartDraftParams[] { new StartDraftParams(resource.resourceKey, this.requestParams.getUserKey(), this.resourceFilter.getId()) });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tasks are cancelled and the broadcast receiver is unregistered, undoing the registration
        // made in onResume.
        this.requestManager.cancelAll();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.downloadReceiver);
        this.lifecycleHelper.stop();
        this.localReceiver.unregister();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final IntentFilter downloadFilter = new IntentFilter();
        // The receiver is registered only while the activity is resumed, for these two actions.
        downloadFilter.addAction("com.teldaren.android.intent.action.SENT_RESOURCE_DOWNLOADED");
        downloadFilter.addAction("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.downloadReceiver, downloadFilter);

        this.requestManager.reattach(StartDraftTask.class.getCanonicalName(), new StartDraftEvents(this, this.requestParams));

        // Both adapters are reloaded on each resume so that data changed while paused is shown.
        this.filterAdapter.refresh();
        this.listAdapter.reload();

        this.lifecycleHelper.start();
        this.localReceiver.register(this.requestParams);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Saves the tracker and session that onCreate reads back when savedInstanceState is not
        // null.
        this.requestManager.saveState(bundle);
        this.requestParams.writeToBundle(bundle);
    }
}
