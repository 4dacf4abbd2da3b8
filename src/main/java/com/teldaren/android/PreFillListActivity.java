/*
 * Shows a list of pre-fill entries that can be filtered by project, searched and sorted, and
 * starts a new draft from the entry the user taps. The list adapter holds the search term, sort
 * field and project filter. Those are restored from the saved instance state in onCreate and
 * written back in onSaveInstanceState, together with the task tracker and user session. Phones
 * change sorting and searching through the options menu and two managed dialogs. Tablets use an
 * inline search box and get no options menu. onResume registers the local broadcast receiver,
 * reloads both adapters and reattaches a running draft task; onPause cancels tasks and unregisters
 * receivers.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.LoadFormParams;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.ProjectAdapter;
import com.teldaren.app.common.ProjectItem;
import com.teldaren.app.common.ResourceEntry;
import com.teldaren.app.common.StartDraftWithPreFillTask;
import com.teldaren.app.common.UserSession;

import java.util.ArrayList;
import java.util.List;

public class PreFillListActivity extends ListActivity {
    /**
     * Bundle keys are package-qualified so they cannot clash with the keys that the task tracker
     * and session write into the same saved-state bundle.
     */
    public static final String KEY_SORTING = "com.teldaren.android.PreFillListActivity.KEY_SORTING";
    public static final String KEY_SEARCH_TERM = "com.teldaren.android.PreFillListActivity.KEY_SEARCH_TERM";

    /**
     * Started in onResume and stopped in onPause, so it only runs while the activity is in the
     * foreground.
     */
    private final InactivityTimer lifecycleHelper = new InactivityTimer(this);
    private final CommonLocalBroadcastReceiver receiver = new CommonLocalBroadcastReceiver(this);
    /**
     * Receives the local "resource downloaded" and "data update complete" broadcasts; it is
     * registered in onResume and unregistered in onPause.
     */
    private final DataUpdateReceiver2 localReceiver = new DataUpdateReceiver2(this);
    PreFillListAdapter itemAdapter;
    ProjectAdapter filterAdapter;
    ProjectItem projectFilter;
    /**
     * Holds the background draft-start task; it is rebuilt from the saved bundle when the activity
     * is recreated, so a running task can outlive a configuration change.
     */
    private ManagedTaskTracker taskManager;
    UserSession session;
    /**
     * Options in the order they are shown in the sort spinner, so a spinner position indexes
     * straight into this list.
     */
    List<SortOption> sortOptions;
    EditText searchBox;

    final void setSorting(String sort) {
        itemAdapter.setSortField(sort);
    }

    final void setSearchTerm(String searchTerm) {
        itemAdapter.setSearchFilter(searchTerm);
    }

    /**
     * Static helper that forces the adapter to reload from the data source with its current
     * project filter, search and sorting.
     */
    static void refreshList(PreFillListActivity activity) {
        activity.itemAdapter.reload();
    }

    final String getSorting() {
        return itemAdapter.getSortField();
    }

    /**
     * Fills the sort spinner with the sort options that apply to the current items and selects the current sorting.
     */
    final void setUpSortSpinner() {
        sortOptions = new ArrayList<SortOption>();
        // The option list changes length with the data: with no located items, name sorting sits
        // at index 0 instead of 1, so indices are rebuilt here rather than fixed.
        if (itemAdapter.hasDetails())
            sortOptions.add(SortOption.SORT_BY_ADDRESS); // can only sort by address if at least one item has a location
        sortOptions.add(SortOption.SORT_BY_NAME);
        sortOptions.add(SortOption.SORT_NEWEST);
        sortOptions.add(SortOption.SORT_OLDEST);

        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < sortOptions.size(); i += 1) {
            labels.add(getString(sortOptions.get(i).labelResId));
        }
        Spinner sortSpinner = (Spinner)findViewById(R.id.prefilllist_sortSpinner);
        sortSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, labels));
        sortSpinner.setOnItemSelectedListener(new SortSpinnerListener(this));

        // Yields -1 when the current sort field is not among the offered options (for example
        // address sorting once no item has a location); the spinner then keeps its default
        // selection.
        int currentSorting = SortOption.indexOfSortValue(sortOptions, itemAdapter.getSortField());
        if (currentSorting != -1)
            sortSpinner.setSelection(currentSorting);
    }

    /**
     * Both menu items are only inflated for entries that have an attachment (see
     * onCreateContextMenu), so the attachment is non-null whenever either branch runs.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        ResourceEntry resEntry = itemAdapter.getContact(menuInfo.position);
        if (item.getItemId() == R.id.prefilllist_itemMenuMapLocation) {
            // The attachment's delimited string becomes the geo query, with 0,0 as the placeholder
            // position, so the map app searches for that location.
            Uri mapUri = Uri.parse(String.format("geo:0,0?q=%1$s", resEntry.attachment.toDelimitedString()));
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mapIntent);
            return true;
        }
        else if (item.getItemId() == R.id.prefilllist_itemMenuStartNavigation) {
            // Same query string as the map item, but sent as a navigation URI so a navigation app
            // starts a route instead of just showing a map.
            Uri navUri = Uri.parse(String.format("google.navigation:q=%1$s", resEntry.attachment.toDelimitedString()));
            Intent navIntent = new Intent(Intent.ACTION_VIEW, navUri);
            navIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(navIntent);
            return true;
        }

        // Any other item goes to the default handling, which returns false.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prefilllist);
        setTitle(getString(R.string.prefilllist_label, getString(R.string.app_name)));

        registerForContextMenu(getListView());


        // The adapter must exist before the project filter, search term and sorting are applied to
        // it below.
        itemAdapter = new PreFillListAdapter(this);
        setListAdapter(itemAdapter);

        filterAdapter = new ProjectAdapter(this);
        final Spinner resourceFilter = (Spinner)findViewById(R.id.resource_filter);
        resourceFilter.setAdapter(filterAdapter);
        // Keeps the project spinner's selection in step when the project adapter's data changes
        // after a refresh.
        DataSetObserver rfiRefresher = new SpinnerDataObserver(this, resourceFilter);
        filterAdapter.registerDataSetObserver(rfiRefresher);
        final OnItemSelectedListener listItemListener = new PreFillSelectionListener(this);
        resourceFilter.setOnItemSelectedListener(listItemListener);

        // re-connect to the default project and the saved search state, if any
        projectFilter = DataAccess.getInstance(this).getDefaultProject();
        // The project filter is applied before the saved search and sorting, so all three are in
        // place before the first reload in onResume.
        itemAdapter.setProjectFilter(projectFilter);
        // On recreation, the task tracker and session come from the bundle; on a fresh start, the
        // session comes from the launching intent and no tasks exist.
        if (savedInstanceState != null) {
            taskManager = ManagedTaskTracker.fromBundle(savedInstanceState);
            session = UserSession.fromBundle(savedInstanceState);
            setSearchTerm(savedInstanceState.getString(KEY_SEARCH_TERM));
            setSorting(savedInstanceState.getString(KEY_SORTING));
        }
        else {
            taskManager = new ManagedTaskTracker();
            session = UserSession.fromIntent(getIntent());
        }

        // tablet-only setup
        if (LayoutUtils.isTablet(this)) {
            // On tablets the search box starts with the adapter's filter, so a restored search
            // term shows up in it.
            findViewById(R.id.prefilllist_content).setBackgroundDrawable(new LogoDrawable(this));
            searchBox = (EditText)findViewById(R.id.prefilllist_searchTerm);
            searchBox.setText(itemAdapter.getSearchFilter());
            searchBox.addTextChangedListener(new FilterTextWatcher(this));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        ResourceEntry pInfoEntry = itemAdapter.getContact(info.position);
        // Returning without inflating leaves the menu empty, so no context menu appears for
        // entries without a location.
        if (pInfoEntry.attachment == null)
            return; // no location for this pre-fill

        menu.setHeaderTitle(R.string.prefilllist_itemMenuTitle);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.prefilllist_item, menu);
    }

    /**
     * Dialog 1 picks the sort order and dialog 2 enters a search term; both are managed dialogs,
     * created once and refreshed in onPrepareDialog each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder builder;
        switch(id) {
            case 1:
                builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.prefillsortdlg_title)
                    .setSingleChoiceItems(new CharSequence[0], 0, null); // set up fake choices for now, actual values will be set in onPrepareDialog
                break;
            case 2:
                // The id lets onPrepareDialog find this field again in the reused dialog.
                EditText filterInput = new EditText(this);
                filterInput.setId(R.id.prefillsearchdlg_textSearchTerm);
                filterInput.setInputType(InputType.TYPE_CLASS_TEXT);
                builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.prefillsearchdlg_title)
                    .setIcon(android.R.drawable.ic_menu_search)
                    .setView(filterInput)
                    .setPositiveButton(R.string.prefillsearchdlg_buttonSearch, new FilterInputClickListener(this, filterInput))
                    .setNegativeButton(R.string.prefillsearchdlg_buttonShowAll, new ClearFilterClickListener(this));
                break;
            default:
                return super.onCreateDialog(id, args);
        }

        return builder.create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu, so dialogs 1 and 2 are reachable only on phones.
        if (LayoutUtils.isTablet(this))
            return false; // no menu on tablets

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.prefilllist, menu);

        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // A draft is started for the tapped entry with the session's user key and the current
        // project's id.
        ResourceEntry resEntry = itemAdapter.getContact(position);
        // The task is registered under the task class's canonical name, the same key onResume uses
        // to reattach a fresh result callback after the activity is recreated.
        taskManager.execute(
                StartDraftWithPreFillTask.class.getCanonicalName(),
                new StartDraftWithPreFillTask(getApplicationContext()),
                new StartDraftTask2(this),
                new LoadFormParams[] { new LoadFormParams(resEntry.key, session.getUserKey(), projectFilter.getId()) }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.prefilllist_menuSort:
                showDialog(1);
                return true;
            case R.id.prefilllist_menuSearch:
                showDialog(2);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // stop tasks, unregister listener
        taskManager.cancelAll();
        // Unregistered here because it was registered in onResume; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);

        lifecycleHelper.stop();
        receiver.unregister();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch(id) {
            case 1:
                // Options are rebuilt every time the dialog is shown, so the address choice
                // appears or disappears as the loaded data changes.
                List<SortOption> sortOptions = new ArrayList<SortOption>();
                if (itemAdapter.hasDetails())
                    sortOptions.add(SortOption.SORT_BY_ADDRESS); // can only sort by address if at least one item has a location
                sortOptions.add(SortOption.SORT_BY_NAME);
                sortOptions.add(SortOption.SORT_NEWEST);
                sortOptions.add(SortOption.SORT_OLDEST);

                // The placeholder choices set in onCreateDialog are replaced here by the real
                // labels.
                CharSequence[] items = new CharSequence[sortOptions.size()];
                for (int i = 0; i < sortOptions.size(); i += 1) {
                    int labelStringId = sortOptions.get(i).labelResId;
                    items[i] = getResources().getString(labelStringId);
                }
                ListView sortSelectList = ((AlertDialog)dialog).getListView();
                sortSelectList.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.select_dialog_singlechoice, items));
                // The listener gets the same option list that built the labels, so a clicked
                // position maps to the matching sort option.
                sortSelectList.setOnItemClickListener(new SortDialogItemListener(this, sortOptions, dialog));

                // With the option list Name, Newest, Oldest and newest sorting active, this yields
                // 1 and that row is checked; -1 leaves nothing checked.
                int currentSorting = SortOption.indexOfSortValue(sortOptions, itemAdapter.getSortField());
                if (currentSorting != -1)
                    sortSelectList.setItemChecked(currentSorting, true);

                break;
            case 2:
                // The reused dialog still shows the text typed last time, so it is reset to the
                // adapter's current search term.
                EditText filterInput = (EditText)((AlertDialog)dialog).findViewById(R.id.prefillsearchdlg_textSearchTerm);
                filterInput.setText(itemAdapter.getSearchFilter());
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register data refresh listener, refresh data in background
        IntentFilter filterLOcal = new IntentFilter();
        // Either broadcast means the underlying data may have changed; the receiver handles the
        // refresh.
        filterLOcal.addAction("com.teldaren.android.intent.action.SENT_RESOURCE_DOWNLOADED");
        filterLOcal.addAction("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, filterLOcal);

        // Both adapters are reloaded on every resume so changes made while the activity was paused
        // are shown.
        filterAdapter.refresh();
        itemAdapter.reload();

        // Connects any draft task that is still running under the same key to a callback bound to
        // this activity instance.
        taskManager.reattach(StartDraftWithPreFillTask.class.getCanonicalName(), new StartDraftTask2(this));

        lifecycleHelper.start();
        // The session is needed to register, which is why it is restored in onCreate before this
        // runs.
        receiver.register(session);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written together with the session, search term and sorting, which onCreate reads back
        // from the same bundle keys.
        taskManager.saveState(outState);
        session.writeToBundle(outState);
        outState.putString(KEY_SEARCH_TERM, itemAdapter.getSearchFilter());
        outState.putString(KEY_SORTING, itemAdapter.getSortField());
    }
}
