/*
 * Runs the home screen, with four entry buttons and a status line, plus four filtered lists and a
 * project spinner when the tablet layout is in use. onCreate wires the views and either restores
 * the task tracker, user session, device state and logout flag from the saved bundle or starts
 * them fresh. onResume registers local broadcast receivers, gives running background tasks
 * callbacks bound to this instance, and starts the status-load and cleanup tasks only when none is
 * already running. onPause undoes each of these registrations. Choosing a project stores it as the
 * default, pushes it into every list adapter and reloads them.
 */
package com.teldaren.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldaren.app.common.AppException;
import com.teldaren.app.common.AppExceptionHandler;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.DeleteDraftTask;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.FormEntry;
import com.teldaren.app.common.ManagedTaskTracker;
import com.teldaren.app.common.ProjectAdapter;
import com.teldaren.app.common.ProjectItem;
import com.teldaren.app.common.SmartFillRequest;
import com.teldaren.app.common.StartDraftTask;
import com.teldaren.app.common.StartDraftWithPreFillTask;
import com.teldaren.app.common.StartDraftWithSmartFillTask;
import com.teldaren.app.common.UserSession;

public class MainActivity
	extends Activity
	implements ItemChoiceCallback
{

	/**
	 * The four adapters are created only in the tablet branch of onCreate, so this relies on that
	 * layout having been set up.
	 */
	final void refreshAdapters()
	{
		recentFormsAdapter.refresh();
		preFillsAdapter.refresh();
		draftsAdapter.refresh();
		sentFormsAdapter.refresh();
	}

	/**
	 * On phones the list fields are never assigned and stay null, so they are touched only when
	 * LayoutUtils reports a tablet.
	 */
	void setControlsEnabled(boolean enabled)
	{
		buttonForms.setEnabled(enabled);
		buttonPreFills.setEnabled(enabled);
		buttonDrafts.setEnabled(enabled);
		buttonSentForms.setEnabled(enabled);
		statusText.setEnabled(enabled);
		if (LayoutUtils.isTablet(this))
		{
			formsList.setEnabled(enabled);
			preFillsList.setEnabled(enabled);
			draftsList.setEnabled(enabled);
			sentFormsList.setEnabled(enabled);
		}
	}

	/**
	 * Disables everything, then re-enables only the status text so the login-required message
	 * stays readable.
	 */
	final void showLoginRequired()
	{
		setControlsEnabled(false);
		statusText.setText(getString(R.string.main_loginRequired));
		statusText.setEnabled(true);
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK drops this activity and the rest of its task, so
		// pressing Back on the login screen cannot return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Saving the choice through DataAccess is what lets onCreate reapply the same project as the
	 * default the next time the screen is built.
	 */
	@Override
	public final void onItemChosen(ProjectItem proj)
	{
		currentProject = proj;
		DataAccess da = DataAccess.getInstance(this);
		da.setDefaultProject(proj);
		recentFormsAdapter.setProject(proj);
		preFillsAdapter.setProject(proj);
		draftsAdapter.setProject(proj);
		sentFormsAdapter.setProject(proj);
		refreshAdapters();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Each branch reads the row position from AdapterContextMenuInfo and looks the entry up in
		// the adapter of the list that was long-pressed. Deleting a draft only opens a yes/no
		// dialog here; the actual delete is left to ConfirmDeleteListener.
		if (item.getItemId() == R.id.draftlist_itemMenuDelete)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			Draft entry = draftsAdapter.getDraft(info.position);
			(new AlertDialog.Builder(this)).setMessage(R.string.draftlist_confirmDelete).setPositiveButton(R.string.dialog_yes, new ConfirmDeleteListener(this, entry)).setNegativeButton(R.string.dialog_no, null).show();
			return true;
		}
		if (item.getItemId() == R.id.sentformslist_itemMenuSmartFill)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			FormEntry form = sentFormsAdapter.getFormEntry(info.position);
			// The task is keyed by its class name so that onResume can reattach a fresh
			// ResumeDraftCallback after recreation. The request combines the sent form's resource
			// key, the session's user key and the current project id.
			formStore.execute(
				StartDraftWithSmartFillTask.class.getCanonicalName(), 
				new StartDraftWithSmartFillTask(getApplicationContext()), 
				new ResumeDraftCallback(this, (byte) 0), 
				new SmartFillRequest[] {
					new SmartFillRequest(form.resource.resourceKey, userSettings.getUserKey(), currentProject.getId())
				});
			return true;
		}
		if (item.getItemId() == R.id.saveform_menuSave)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// This item exists only when the AllowSaveForm setting is true (see
			// onCreateContextMenu), and the save still waits for a confirming tap.
			FormEntry form = sentFormsAdapter.getFormEntry(info.position);
			(new AlertDialog.Builder(this)).setMessage(R.string.saveform_confirmSave).setPositiveButton(R.string.dialog_yes, new SaveFormClickListener(this, form)).setNegativeButton(R.string.dialog_no, new NoOpClickListener(this)).show();
			return true;
		}
		if (item.getItemId() == R.id.prefilllist_itemMenuMapLocation)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// Puts the pre-fill attachment's delimited text into the query of a geo: URI so that a
			// map app searches for it. The attachment is non-null here because onCreateContextMenu
			// only inflates this menu when it is set.
			Uri uri = Uri.parse(String.format("geo:0,0?q=%1$s", preFillsAdapter.getPreFill(info.position).attachment.toDelimitedString()));
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
		if (item.getItemId() == R.id.prefilllist_itemMenuStartNavigation)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// Performs the same attachment lookup, but hands the location to a navigation intent
			// instead of a map search.
			Uri uri = Uri.parse(String.format("google.navigation:q=%1$s", preFillsAdapter.getPreFill(info.position).attachment.toDelimitedString()));
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Installed first, before any layout or data access in this method.
		AppExceptionHandler.install(getApplicationContext());
		setContentView(R.layout.main);
		setTitle(getString(R.string.main_label, getString(R.string.app_name)));
		buttonForms = (Button)findViewById(R.id.main_forms);
		buttonPreFills = (Button)findViewById(R.id.main_preFills);
		buttonDrafts = (Button)findViewById(R.id.main_drafts);
		buttonSentForms = (Button)findViewById(R.id.main_sentForms);
		statusText = (TextView)findViewById(R.id.main_status);
		buttonForms.setOnClickListener(new FormListButtonListener(this, (byte) 0));
		buttonDrafts.setOnClickListener(new OpenDraftListListener(this, (byte) 0));
		buttonPreFills.setOnClickListener(new PreFillButtonListener(this, (byte) 0));
		buttonSentForms.setOnClickListener(new SentFormsButtonListener(this, (byte) 0));
		statusText.setOnClickListener(new StatusButtonListener(this, (byte) 0));
		// Everything in this branch exists only on tablets: the lists, adapters, context menus,
		// the project spinner and the initial project choice. On phones these fields remain null.
		if (LayoutUtils.isTablet(this))
		{
			findViewById(R.id.main_content).setBackgroundDrawable(new LogoDrawable(this));
			formsList = (ListView)findViewById(R.id.main_formsList);
			preFillsList = (ListView)findViewById(R.id.main_preFillsList);
			draftsList = (ListView)findViewById(R.id.main_draftsList);
			sentFormsList = (ListView)findViewById(R.id.main_sentFormsList);
			formsList.setOnItemClickListener(new FormItemClickListener(this, (byte) 0));
			preFillsList.setOnItemClickListener(new FormClickListener(this, (byte) 0));
			draftsList.setOnItemClickListener(new DraftItemClickListener(this, (byte) 0));
			sentFormsList.setOnItemClickListener(new SentFormItemClickListener(this, (byte) 0));
			// Only the drafts, sent forms and pre-fills lists get long-press menus; the forms list
			// has none.
			registerForContextMenu(draftsList);
			registerForContextMenu(sentFormsList);
			registerForContextMenu(preFillsList);
			recentFormsAdapter = new RecentFormsAdapter(this);
			preFillsAdapter = new HomeListAdapter(this);
			draftsAdapter = new SavedDraftsAdapter(this);
			sentFormsAdapter = new SentFormsAdapter(this);
			formsList.setAdapter(recentFormsAdapter);
			preFillsList.setAdapter(preFillsAdapter);
			draftsList.setAdapter(draftsAdapter);
			sentFormsList.setAdapter(sentFormsAdapter);
			filterAdapter = new ProjectAdapter(this);
			Spinner spinner = (Spinner)findViewById(R.id.resource_filter);
			TextView v1 = (TextView)findViewById(R.id.main_FilterLabel);
			spinner.setAdapter(filterAdapter);
			// The observer gets both the spinner and its label so it can update them whenever the
			// project list changes.
			filterAdapter.registerDataSetObserver(new MainSpinnerObserver(this, spinner, v1));
			spinner.setOnItemSelectedListener(new MainItemSelectedListener(this));
			// Applies the stored default project right away, so the lists are filtered from the
			// first refresh onwards.
			onItemChosen(DataAccess.getInstance(this).getDefaultProject());
		}
		statusText.setText("");
		// Controls start disabled and stay that way until setControlsEnabled(true) is called from
		// elsewhere.
		setControlsEnabled(false);
		// A non-null bundle means the activity is being recreated, so each value is read back
		// under the key that onSaveInstanceState wrote. Otherwise everything starts fresh with an
		// UNKNOWN device state.
		if (savedInstanceState != null)
		{
			formStore = ManagedTaskTracker.fromBundle(savedInstanceState);
			userSettings = UserSession.fromBundle(savedInstanceState);
			// valueOf throws if the stored string is missing or is not an AppState name, so this
			// key must stay in step with onSaveInstanceState.
			deviceStatus = AppState.valueOf(savedInstanceState.getString("_deviceStatus"));
			logoutEnabled = savedInstanceState.getBoolean("_logoutEnabled", false);
		} else
		{
			formStore = new ManagedTaskTracker();
			userSettings = UserSession.createEmpty();
			deviceStatus = AppState.UNKNOWN;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		switch (v.getId())
		{
		case R.id.main_draftsList:
			menu.setHeaderTitle(R.string.draftlist_itemMenuTitle);
			getMenuInflater().inflate(R.menu.draftlist_item, menu);
			break;

		// A pre-fill row without an attachment gets no menu at all; the map and navigation
		// handlers depend on this guard.
		case R.id.main_preFillsList:
			AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo)menuInfo;
			if (preFillsAdapter.getPreFill(info1.position).attachment != null)
			{
				menu.setHeaderTitle(R.string.prefilllist_itemMenuTitle);
				getMenuInflater().inflate(R.menu.prefilllist_item, menu);
			}
			break;

		case R.id.main_sentFormsList:
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			FormEntry form = sentFormsAdapter.getFormEntry(info.position);
			DataAccess da = DataAccess.getInstance(this);
			menu.setHeaderTitle(R.string.sentformslist_itemMenuTitle);
			getMenuInflater().inflate(R.menu.sentformslist_item, menu);
			try
			{
				// Smart fill is offered only when the sent form's resource content is available. A
				// failure during this check is rethrown unchecked.
				boolean available = da.isResourceContentAvailable(form.resource.resourceKey);
				if (!available)
					menu.removeItem(R.id.sentformslist_itemMenuSmartFill);
			} catch (AppException ae)
			{
				throw new RuntimeException(ae);
			}
			// The save menu is appended only when the AllowSaveForm setting is true.
			if (!da.isSettingTrue("AllowSaveForm"))
				break;
			getMenuInflater().inflate(R.menu.saveform, menu);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.main_menuSettings:
		{
			Intent intent = new Intent(this, UserSettingsActivity.class);
			// The current session travels to the settings screen inside the intent.
			userSettings.writeToIntent(intent);
			startActivity(intent);
			return true;
		}

		case R.id.main_menuSelectProject:
		{
			// This item is visible only on tablets with more than one project; see
			// onPrepareOptionsMenu.
			new ChoiceDialogFragment().show(getFragmentManager(), "select_project");
			return true;
		}

		case R.id.main_menuLogout:
		{
			DataAccess da = DataAccess.getInstance(this);
			// All stored data is cleared before the login screen opens.
			da.clearAllData();
			showLoginRequired();
			return true;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Uses the same tablet test as onResume, so every receiver is unregistered only if it was
		// registered.
		formStore.cancelAll();
		if (LayoutUtils.isTablet(this))
			LocalBroadcastManager.getInstance(this).unregisterReceiver(formsChangedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dataUpdateReceiver);
		refreshTimer.stop();
		localBroadcastHandler.unregister();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem logout = menu.findItem(R.id.main_menuLogout);
		logout.setVisible(logoutEnabled);
		logout.setEnabled(logoutEnabled);
		// On phones filterAdapter is null; the isTablet test comes first and short-circuits, so
		// the adapter is never read there.
		if (!LayoutUtils.isTablet(this) || !filterAdapter.hasMultipleItems())
		{
			MenuItem selectProject = menu.findItem(R.id.main_menuSelectProject);
			selectProject.setVisible(false);
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		IntentFilter f = new IntentFilter();
		// The data-update receiver is registered on every device. The form-change actions are
		// registered only on tablets, where the lists exist.
		f.addAction("com.teldaren.android.intent.action.DATA_UPDATE_COMPLETE");
		LocalBroadcastManager.getInstance(this).registerReceiver(dataUpdateReceiver, f);
		if (LayoutUtils.isTablet(this))
		{
			f = new IntentFilter();
			f.addAction("com.teldaren.android.intent.action.DRAFTS_CHANGED");
			f.addAction("com.teldaren.android.intent.action.SENT_FORMS_CHANGED");
			f.addAction("com.teldaren.android.intent.action.SENT_RESOURCE_DOWNLOADED");
			LocalBroadcastManager.getInstance(this).registerReceiver(formsChangedReceiver, f);
			filterAdapter.refresh();
			refreshAdapters();
			// Each task is reattached under the same key it was executed with, so a task started
			// before recreation reports to callbacks bound to this instance.
			formStore.reattach(DeleteDraftTask.class.getCanonicalName(), new DeleteDraftCallback(this));
			formStore.reattach(StartDraftWithSmartFillTask.class.getCanonicalName(), new ResumeDraftCallback(this, (byte) 0));
			formStore.reattach(StartDraftWithPreFillTask.class.getCanonicalName(), new CreateDraftCallback(this, (byte) 0));
			formStore.reattach(StartDraftTask.class.getCanonicalName(), new StartDraftEvents(this, userSettings));
			formStore.reattach("com.teldaren.android.MainActivity.SAVE_FORM_FROM_MAIN_TASK", new SentFormsSaveCallback(this));
		}

		formStore.reattach("com.teldaren.android.MainActivity.DOWNLOAD_APPLICATION_UPDATE_TASK", new UpdateDownloadTask(this));
		StatusLoadCallback cb = new StatusLoadCallback(this);
		// reattach returns false when no task is running under that key. That case starts a new
		// status load; for example, after a rotation in the middle of a load, the old task keeps
		// running and only its callback is replaced.
		if (!formStore.reattach(LoadStatusTask.class.getCanonicalName(), cb))
			formStore.execute(LoadStatusTask.class.getCanonicalName(), new LoadStatusTask(getApplicationContext()), cb, new Void[0]);
		// The cleanup task follows the same start-once rule but runs with no callback.
		if (!formStore.reattach(CleanExportedDataTask.class.getCanonicalName(), null))
			formStore.execute(CleanExportedDataTask.class.getCanonicalName(), new CleanExportedDataTask(this), null, new Void[0]);
		// The timer and the common receiver start last and are stopped again in onPause.
		refreshTimer.start();
		localBroadcastHandler.register(userSettings);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match those read back in onCreate.
		formStore.saveState(outState);
		userSettings.writeToBundle(outState);
		outState.putString("_deviceStatus", deviceStatus.toString());
		outState.putBoolean("_logoutEnabled", logoutEnabled);
	}

	long pendingCounts[];

	RecentFormsAdapter recentFormsAdapter;
	HomeListAdapter preFillsAdapter;
	SavedDraftsAdapter draftsAdapter;
	SentFormsAdapter sentFormsAdapter;
	ProjectAdapter filterAdapter;

	ProjectItem currentProject;
	private Button buttonForms;
	private Button buttonPreFills;
	private Button buttonDrafts;
	private Button buttonSentForms;
	TextView statusText;
	/**
	 * Holds background tasks under string keys, so their callbacks can be swapped across
	 * recreation and all of them can be cancelled in onPause.
	 */
	ManagedTaskTracker formStore;
	private ListView formsList;
	private ListView preFillsList;
	private ListView draftsList;
	private ListView sentFormsList;
	AppState deviceStatus;
	UserSession userSettings;
	boolean logoutEnabled;
	private InactivityTimer refreshTimer;
	private CommonLocalBroadcastReceiver localBroadcastHandler;
	private MainRefreshReceiver formsChangedReceiver;
	private MainBroadcastReceiver dataUpdateReceiver;

	{
		// Runs before onCreate; the timer and receivers are created once per instance and are only
		// registered and unregistered in onResume and onPause.
		pendingCounts = new long[3];
		refreshTimer = new InactivityTimer(this);
		localBroadcastHandler = new CommonLocalBroadcastReceiver(this);
		formsChangedReceiver = new MainRefreshReceiver(this);
		dataUpdateReceiver = new MainBroadcastReceiver(this);
	}
}
