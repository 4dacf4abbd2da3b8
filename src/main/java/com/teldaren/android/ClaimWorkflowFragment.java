package com.teldaren.android;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teldaren.app.common.ApiRequestBuilder;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.DownloadService;
import com.teldaren.app.common.Draft;
import com.teldaren.app.common.ErrorReporter;
import com.teldaren.app.common.HttpClientFactory;
import com.teldaren.app.common.LoadFormParams;
import com.teldaren.app.common.PreFillAttributes;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.ResourceStore;
import com.teldaren.app.common.StartDraftWithPreFillTask;
import com.teldaren.app.common.UserSession;

import java.net.UnknownHostException;
import java.util.List;
import java.util.UUID;

/**
 * <p>Manages the process for a user claiming a workflow.</p>
 * <p>This includes:</p>
 * <ul>
 * <li>Making the claim request to the server API.</li>
 * <li>Downloading the updated resource if necessary.</li>
 * <li>Creating a new draft for the user.</li>
 * <li>Launching the new draft in edit mode.</li>
 * </ul>
 */
public final class ClaimWorkflowFragment extends Fragment {
	/**
	 * Everything the fragment needs is stored in its arguments, including the session written by
	 * args.writeToBundle. This lets a re-created fragment rebuild itself. onCreate reads the
	 * session back with UserSession.fromBundle.
	 */
	public static ClaimWorkflowFragment newInstance(int refNum, UserSession args, UUID currentDraftKey) {
		ClaimWorkflowFragment result = new ClaimWorkflowFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(ARG_REF_NUM, refNum);
		bundle.putSerializable(ARG_CURRENT_DRAFT_KEY, currentDraftKey);
		args.writeToBundle(bundle);

		result.setArguments(bundle);

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps state, callbacks and the in-flight call across activity
		// re-creation. Because of this, a rotation does not send a second claim.
		setRetainInstance(true);

		// Initialize fields
		handler = new Handler(Looper.getMainLooper());
		// The application context outlives the activity, so late callbacks can still load strings
		// and start services.
		context = getActivity().getApplicationContext();
		dataStore = DataAccess.getInstance(context);
		httpClient = new ApiRequestBuilder(context);
		// Both state and shownState start at IDLE, so the first refresh has no dialog to dismiss.
		state = ClaimState.IDLE;
		draftArgs = UserSession.fromBundle(getArguments());
		shownState = ClaimState.IDLE;
	}

	@Override
	public void onStart() {
		super.onStart();
		started = true;

		// The claim is sent only from IDLE. Every later onStart skips the request and only
		// delivers a stored result code.
		if (state == ClaimState.IDLE) {
			int refNum = getArguments().getInt(ARG_REF_NUM);

			Log.d(TAG, "start");
			// For example, refNum 42 gives the body "{ DocumentId: 42 }".
			String json = String.format("{ DocumentId: %d }", refNum);
			okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json);

			// Build request
			okhttp3.Request request = httpClient.request("workflow/claim").post(body).build();

			// The state is set before the call is enqueued, so a quick failure's ERROR or a
			// result's next state comes after it.
			setState(ClaimState.CLAIMING);

			// Call API
			claimCall = HttpClientFactory.getClient().newCall(request);
			claimCall.enqueue(new ClaimResponseHandler(this));
		}

		// A result code that arrived while no activity was attached is delivered here once, then
		// cleared. The host activity must implement WorkflowStateListener.
		if (pendingState != null) {
			((WorkflowStateListener)getActivity()).onStateChanged(pendingState);
			pendingState = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		started = false;
	}

	/**
	 * Cancels the claim operation unless it has already finished.
	 */
	final synchronized void cancelClaim() {
		// Cancel any pending network requests
		if (claimCall != null) {
			claimCall.cancel();
		}

		// OPEN_DRAFT, ERROR and CANCELLED are final and are never replaced by CANCELLED.
		if (state != ClaimState.OPEN_DRAFT && state != ClaimState.ERROR && state != ClaimState.CANCELLED) {
			endWithCancel();
		}
	}

	/**
	 * Never reopens the draft the user is already editing. That case ends with an error instead.
	 * draftKey must not be null.
	 */
	final synchronized void endWithDraft(UUID draftKey) {
		Log.d(TAG, "endWithDraft: " + draftKey);

		UUID currentDraftKey = (UUID)getArguments().getSerializable(ARG_CURRENT_DRAFT_KEY);
		if (draftKey.equals(currentDraftKey)) {
			endWithErrorMessage(context.getString(R.string.alreadyInWorkflowDraft));
		} else {
			// Open the draft
			this.draftId = draftKey;
			setState(ClaimState.OPEN_DRAFT);
		}
	}

	/**
	 * The error text wraps the exception message. An UnknownHostException also gets the
	 * no-internet text in front, separated by a blank line.
	 */
	final void endWithError(Exception ex) {
		Log.d(TAG, "endWithError: " + ex.getMessage());

		String message = String.format(context.getString(R.string.common_errorFmt), ex.getMessage());
		if (ex instanceof UnknownHostException) {
			message = context.getString(R.string.scriptshowsentform_noInternet) + "\n\n" + message;
		}
		endWithErrorMessage(message);
	}

	final synchronized void endWithErrorMessage(String message) {
		Log.d(TAG, "endWithError: " + message);

		errorMessage = message;
		setState(ClaimState.ERROR);
	}

	final void endWithCancel() {
		Log.d(TAG, "endWithCancel");
		setState(ClaimState.CANCELLED);
	}

	/**
	 * State is read and written from network and task callbacks, so every access holds the
	 * fragment lock.
	 */
	final synchronized boolean isCancelled() {
		return getState() == ClaimState.CANCELLED;
	}

	final synchronized UUID getDraftId() {
		return draftId;
	}

	final synchronized int getState() {
		return state;
	}

	/**
	 * The UI is never touched here. A refresh is posted to the main looper, so this is callable
	 * from any thread. The refresh reads the newest state when it runs, so fast successive changes
	 * may show only the last one.
	 */
	private synchronized void setState(int state) {
		this.state = state;

		// Show updated dialog
		handler.post(new DialogRefreshRunnable(this));
	}

	/**
	 * Checks to see if the resource has been downloaded locally. If not,
	 * launches the download service. If so, marches on with the claim operation.
	 */
	void continueWithResourceRow(Resource resource) {
		try {
			Log.d(TAG, "continueWithResourceRow");
			ResourceStore store = dataStore.findResourceStore(resource.resourceKey);
			if (store == null) {
				endWithErrorMessage(context.getString(R.string.resourceStoreRowNotFound));
			} else if ("Available".equals(store.status)) {
				// The store's resource key is used as the prefill key from here on.
				continueWithResourceData(store.resourceKey);
			} else {
				Log.d(TAG, String.format("starting download for resource %s", store.resourceKey));
				DownloadService.startDownload(context, store.resourceKey, new DownloadResultReceiver(this, handler, store));
				setState(ClaimState.DOWNLOADING);
			}
		} catch (Exception e) {
			Log.e(TAG, "Unhandled exception", e);
			new ErrorReporter(context).report(e);
			endWithError(e);
		}
	}

	/**
	 * A prefill with a form template needs that template stored locally before a draft can be
	 * started.
	 */
	void continueWithResourceData(UUID prefillKey) {
		try {
			Log.d(TAG, "continueWithResourceData");
			final PreFillAttributes prefill = dataStore.getPreFillAttributes(prefillKey);
			if (prefill == null) {
				endWithErrorMessage("PreFillAttributes row not found");
			} else if (prefill.formTemplateResourceKey == null) {
				// No template file necessary for this prefill. Continue to prefill lookup.
				continueWithTemplate(prefillKey);
			} else {
				// Look for the attached template file
				ResourceStore formTemplateResource =
						dataStore.findResourceStore(prefill.formTemplateResourceKey);

				if (formTemplateResource == null) {
					endWithErrorMessage("Template ResourceStore row not found.");
				} else {
					// If it has not been downloaded, download it here.
					// Otherwise, continue to prefill lookup.
					if ("Available".equals(formTemplateResource.status)) {
						continueWithTemplate(prefillKey);
					} else {
						Log.d(TAG, String.format("starting download for resource %s", prefill.formTemplateResourceKey));
						DownloadService.startDownload(context, prefill.formTemplateResourceKey, new TemplateDownloadResultReceiver(this, handler, prefillKey));
						setState(ClaimState.DOWNLOADING);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Unhandled exception", e);
			new ErrorReporter(context).report(e);
			endWithError(e);
		}
	}

	/**
	 * An existing draft for the prefill is reopened instead of creating a duplicate. If several
	 * exist, the first one is used.
	 */
	final void continueWithTemplate(UUID prefillKey) {
		try {
			Log.d(TAG, "continueWithResourceDataAndTemplate");

			Resource prefillResource = dataStore.getResource(prefillKey);
			if (prefillResource == null) {
				endWithErrorMessage(context.getString(R.string.resourceRowNotFound));
			} else {
				List<Draft> prefillDrafts = dataStore.getDraftsByPreFill(prefillKey);

				// If no draft currently exists for the resource, create one.
				// Otherwise Launch the user directly into the existing draft.
				if (prefillDrafts.size() == 0) {
					Log.d(TAG, "Starting new draft for prefil");
					// No draft exists for this resource yet. Start a new one.
					LoadFormParams params = new LoadFormParams(prefillKey, draftArgs.getUserKey(), prefillResource.projectKey);

					StartDraftWithPreFillTask task = new StartDraftWithPreFillTask(context);
					// The draft is created asynchronously. DraftCreateCallback ends the claim with
					// the draft or with an error.
					task.execute(new LoadFormParams[] { params });
					task.addListener(new DraftCreateCallback(this));

					setState(ClaimState.STARTING_DRAFT);
				} else {
					if (prefillDrafts.size() > 1) {
						Log.w(TAG, String.format("Found %d drafts for prefill resource key %s. Launching first result.", prefillDrafts.size(), prefillKey));
					}

					endWithDraft(prefillDrafts.get(0).draftKey);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Unhandled exception", e);
			new ErrorReporter(context).report(e);
			endWithError(e);
		}
	}

	final void removeFragment() {
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	private static final String ARG_REF_NUM = "ARG_REF_NUM";
	private static final String ARG_CURRENT_DRAFT_KEY = "ARG_CURRENT_DRAFT_KEY";

	private static final String TAG = "ScriptClaimWorkflow";

	DataAccess dataStore;
	private ApiRequestBuilder httpClient;
	Context context;
	private UUID draftId;
	/**
	 * Holds a ClaimState value. shownState is the state the dialogs currently show. pendingState
	 * is a ClaimResponse result code waiting for an activity.
	 */
	private int state;
	Handler handler;
	/**
	 * This is true only between onStart and onStop. Dialog refreshes are skipped while it is
	 * false.
	 */
	boolean started;
	int shownState;
	Integer pendingState;
	private String errorMessage;

	private okhttp3.Call claimCall;
	UserSession draftArgs;
}
