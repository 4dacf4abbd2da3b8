/*
 * Runs a sent-form search and shows the first result's PDF from a retained, UI-less fragment that
 * survives activity recreation. On its first start it posts the JSON criteria from its arguments;
 * the search callback then calls onSearchResults or onSearchFailed. Results go to the hosting
 * activity, or are held until the next start if no activity is attached. The first result's PDF
 * download then reports through onDownloadComplete or onDownloadFailed. Every step only records a
 * target state, and applyState brings the dialogs up to date when the fragment is started: it
 * dismisses the previous progress dialog, then shows the next dialog, opens the PDF viewer or
 * shows an error and removes the fragment.
 */
package com.teldaren.android;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.teldaren.app.common.ApiRequestBuilder;
import com.teldaren.app.common.HttpClientFactory;

import java.io.File;
import java.net.UnknownHostException;
import java.util.UUID;

/**
 * Headless, retained fragment that searches for sent forms from the server and outputs them
 * to the enclosing activity.
 */
public final class ScriptShowSentFormFragment extends Fragment {
    private static final String ARG_SEARCH_CRITERIA_JSON = "ARG_SEARCH_CRITERIA_JSON";

    /**
     * Set when results arrive while no activity is attached; onStart hands them over and clears
     * them.
     */
    SentFormInfo[] pendingResults; // temporarily hold the results until the fragment is started
    /**
     * True between onStart and onStop; fragment transactions and dialogs are only touched while it
     * is set.
     */
    private boolean isStarted;

    /**
     * State the UI should reach; it can move ahead of displayedState while the fragment is
     * stopped.
     */
    private int targetState;
    /**
     * State the UI currently reflects; applyState only acts when it differs from targetState.
     */
    private int displayedState;
    private String errorMessage;

    /**
     * The application context is kept because the fragment can outlive its activity while
     * retained.
     */
    Context appContext;
    Handler mainHandler;
    ApiRequestBuilder apiClient;

    /**
     * The search call in flight, cleared when its callback reports back.
     */
    okhttp3.Call searchCall;
    okhttp3.Call downloadCall;

    /**
     * Used as the viewer intent's data when the PDF state is applied, so it must point at the
     * downloaded file by then.
     */
    File pdfFile;

    /**
     * Stores the JSON search body in the arguments; onStart posts it as is.
     */
    public static ScriptShowSentFormFragment newInstance(
            String searchCriteriaBody)
    {
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH_CRITERIA_JSON, searchCriteriaBody);

        ScriptShowSentFormFragment fragment = new ScriptShowSentFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes this fragment.
     */
    private void dismissSelf() {
        // Used after the last state in the flow, so the retained fragment does not stay around
        // once it has nothing left to show.
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    private void setTargetState(int targetState) {
        this.targetState = targetState;

        // While stopped only the target is recorded; onStart applies it, so several changes made
        // while stopped collapse into the last one.
        if (isStarted)
            applyState();
    }

    /**
     * Failure causes are checked in order: cancellation ends quietly, a server message is shown as
     * is, an exception is formatted by showFailure, and otherwise a generic text is used.
     */
    final void onSearchFailed(boolean cancelled, String message, Exception e) {
        searchCall = null;
        if (cancelled) {
            setTargetState(SentFormState.CANCELLED);
            return;
        }
        if (message != null) {
            showError(message);
            return;
        }
        if (e != null) {
            showFailure(e);
            return;
        }
        showError("Search call ended with failure.");
    }

    /**
     * Results are always delivered to the activity, even an empty array, before this fragment
     * decides whether to show an error or start downloading.
     */
    final void onSearchResults(SentFormInfo[] results) {
        searchCall = null;
        Log.d("ScriptShowSentForm", String.format("SearchSentForms had %d results", results.length));

        // getActivity returns null while the retained fragment is between activities, so results
        // are parked for onStart.
        SentFormsListener listener = (SentFormsListener)getActivity();
        if (listener != null)
            listener.onSentFormsLoaded(results);
        else
            pendingResults = results;

        // An empty result ends the flow through the error state, so no download is started.
        if (results.length == 0) {
            showError(appContext.getResources().getString(R.string.scriptshowsentform_noSearchResult));
            return;
        }
        if (results.length > 1)
            Log.w("ScriptShowSentForm", "Automatically showing the first search result");

        // download the PDF of the first result
        SentFormInfo info = results[0];
        // Switching to the download state dismisses the search dialog and shows the download
        // progress dialog.
        setTargetState(SentFormState.DOWNLOADING);
        okhttp3.Request request = apiClient
                .request(String.format("onlinedocs/sentforms/%1$s/pdf", info.ResourceId))
                .get()
                .build();
        // The download callback receives the chosen result's info and reports back through
        // onDownloadComplete or onDownloadFailed.
        downloadCall = HttpClientFactory.getClient().newCall(request);
        downloadCall.enqueue(new DownloadResponseCallback(this, info));
    }

    private void showFailure(Exception e) {
        String errMsg = String.format(appContext.getResources().getString(R.string.common_errorFmt), e.getMessage());
        // A failed host lookup gets a no-connection hint in front of the formatted error, with a
        // blank line between them.
        if (e instanceof UnknownHostException) {
            errMsg = appContext.getResources().getString(R.string.scriptshowsentform_noInternet) + "\n\n" + errMsg;
        }

        showError(errMsg);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // state engine

    /**
     * Advances the UI so that it matches the target state, showing or dismissing dialogs.
     */
    private void applyState() {
        // Repeated calls for an unchanged state do nothing, so onStart can call this on every
        // start.
        if (displayedState == targetState)
            return;

        // unconditionally close the previous state, no matter where we're going (or what state we might be in)
        switch(ModeIndexMap.indexMap[displayedState - 1]) {
            // The previous state's dialog is found by tag because it may have been recreated with
            // the activity; if it is gone, nothing is dismissed.
            case 1:
                SearchProgressDialogFragment searchDialog = (SearchProgressDialogFragment)getFragmentManager().findFragmentByTag("searching_dialog");
                if (searchDialog != null)
                    searchDialog.dismiss();
                break;
            case 2:
                DownloadProgressDialogFragment downloadDialog = (DownloadProgressDialogFragment)getFragmentManager().findFragmentByTag("downloading_dialog");
                if (downloadDialog != null)
                    downloadDialog.dismiss();
                break;
        }

        // Outcomes by branch: 1 and 2 show a progress dialog targeting this fragment, 3 opens the
        // PDF, 4 just removes the fragment, 5 shows the stored error message.
        switch(ModeIndexMap.indexMap[targetState - 1]) {
            case 1:
                SearchProgressDialogFragment searchDialog = SearchProgressDialogFragment.newInstance();
                searchDialog.setTargetFragment(this, 0);
                searchDialog.show(getFragmentManager(), "searching_dialog");
                break;
            case 2:
                DownloadProgressDialogFragment downloadDialog = DownloadProgressDialogFragment.newInstance();
                // The request codes 0 and 1 tell the two progress dialogs apart when they call
                // back to this fragment.
                downloadDialog.setTargetFragment(this, 1);
                downloadDialog.show(getFragmentManager(), "downloading_dialog");
                break;
            case 3:
                // show PDF
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                // The PDF type lets the system pick an installed PDF viewer for the downloaded
                // file.
                viewIntent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                // With no history, the viewer leaves the back stack once the user navigates away
                // from it.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // If no PDF viewer is installed, the exception is turned into an error dialog
                // instead of ending the flow with a crash.
                try {
                    startActivity(viewIntent);
                }
                catch (ActivityNotFoundException e) {
                    Log.e("ScriptShowSentForm", "Could not view PDF", e);
                    ErrorDialogFragment.newInstance(getResources().getString(R.string.scriptshowsentform_noPdfViewer))
                        .show(getFragmentManager(), "error_message");
                }
                // The fragment is removed whether or not a viewer opened.
                dismissSelf();
                break;
            case 4:
                dismissSelf();
                break;
            case 5:
                ErrorDialogFragment.newInstance(errorMessage)
                    .show(getFragmentManager(), "error_message");

                // remove this fragment
                dismissSelf();
                break;
        }

        // Recorded last, so the next call closes the dialog for the state just shown.
        displayedState = targetState;
    }

    /**
     * Same order of checks as onSearchFailed, but it clears the download call instead.
     */
    final void onDownloadFailed(boolean cancelled, String message, Exception e) {
        downloadCall = null;
        if (cancelled) {
            setTargetState(SentFormState.CANCELLED);
            return;
        }
        if (message != null) {
            showError(message);
            return;
        }
        if (e != null) {
            showFailure(e);
            return;
        }
        showError("Download call ended with failure.");
    }

    /**
     * Shows a persistent error dialog and finishes.
     */
    final void showError(String message) {
        // The message must be stored before the state change, because applyState reads it right
        // away when the fragment is started.
        errorMessage = message;
        setTargetState(SentFormState.ERROR);
    }

    /**
     * The state change dismisses the download dialog and opens the PDF the next time the fragment
     * is started.
     */
    final void onDownloadComplete() {
        downloadCall = null;
        setTargetState(SentFormState.SHOWING_PDF);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // lifecycle boilerplate

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining keeps the state, in-flight calls and pending results across activity
        // recreation, and onCreate is not run again then.
        setRetainInstance(true);
        mainHandler = new Handler(Looper.getMainLooper());

        // Both states start equal, so nothing is shown until onStart moves the target to
        // searching.
        targetState = SentFormState.IDLE;
        displayedState = SentFormState.IDLE;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Because the instance is retained, this is only idle on the first start; later starts
        // skip the request and just reapply state.
        if (targetState == SentFormState.IDLE) {
            // set some locals that will be inaccessible once we detach
            appContext = getActivity().getApplicationContext();
            // Built from the application context so the builder does not hold on to the activity.
            apiClient = new ApiRequestBuilder(appContext);

            // fire request, with callback attached
            String requestBody = getArguments().getString(ARG_SEARCH_CRITERIA_JSON);
            // The body is sent as JSON exactly as passed to newInstance.
            okhttp3.RequestBody requestBuilder = okhttp3.RequestBody.create(
                    okhttp3.MediaType.parse("application/json"),
                    requestBody
            );
            okhttp3.Request request = apiClient
                    .request("onlinedocs/getsentforms")
                    .post(requestBuilder)
                    .build();

            // The search callback reports back through onSearchResults or onSearchFailed.
            searchCall = HttpClientFactory.getClient().newCall(request);
            searchCall.enqueue(new SearchResponseCallback(this));

            // Set after the call is queued; since isStarted is still false here, the searching
            // dialog only appears in applyState below.
            setTargetState(SentFormState.SEARCHING);
        }

        // Results that arrived while no activity was attached are delivered now, and the reference
        // is dropped so they are handed over only once.
        if (pendingResults != null) {
            ((SentFormsListener)getActivity())
                    .onSentFormsLoaded(pendingResults);
            pendingResults = null; // clear results from memory
        }

        // Set before applyState so later state changes apply straight away instead of waiting for
        // the next start.
        isStarted = true;
        applyState();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // From here on, state changes are only recorded until the next onStart.
        isStarted = false;
    }

    /**
     * A sent form returned as part of a search result that can be shown to users and whose PDF
     * can be downloaded for viewing
     */
    public static class SentFormInfo implements Parcelable {
        /**
         * Fields are written to and read from the parcel in the same order; adding a field means
         * changing both methods.
         */
        public UUID ResourceId;
        public String FriendlyName;
        public int RefNum;
        public String RfiTimestamp; // the timestamp as a string
        public Integer WorkflowStatus; // may be null
        public boolean IsClaimable;

        /**
         * Raw creator type; SentFormInfoCreator is expected to build instances through the
         * protected Parcel constructor.
         */
        public static final Parcelable.Creator CREATOR = new SentFormInfoCreator();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The UUID is written as its string form, or null, so a missing id survives the round
            // trip.
            dest.writeString(ResourceId != null ? ResourceId.toString() : null);
            dest.writeString(FriendlyName);
            dest.writeInt(RefNum);
            dest.writeString(RfiTimestamp);
            // The nullable status is written as a string so null and a number can be told apart; 3
            // is written as "3" and read back with Integer.valueOf.
            dest.writeString(WorkflowStatus != null ? WorkflowStatus.toString() : null);
            dest.writeInt(IsClaimable ? 1 : 0);
        }

        /**
         * Reads the fields in the order writeToParcel wrote them; the claimable flag comes back as
         * true for any nonzero int.
         */
        protected SentFormInfo(Parcel in) {
            String rfiIdStr = in.readString();
            ResourceId = rfiIdStr != null ? UUID.fromString(rfiIdStr) : null;

            FriendlyName = in.readString();
            RefNum = in.readInt();
            RfiTimestamp = in.readString();

            String workflowStatusStr = in.readString();
            WorkflowStatus = workflowStatusStr != null ? Integer.valueOf(workflowStatusStr) : null;

            IsClaimable = in.readInt() != 0;
        }
    }
}
