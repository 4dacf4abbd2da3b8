/*
 * Connects a form's script evaluator to EditDraftActivity by implementing FormHost. Most methods
 * read or write the activity's fields directly, above all draft, so they expect a loaded draft. A
 * message box suspends the evaluator on a captured continuation, and the dialog listeners resume
 * it with a button value through resumeScriptDialogContinuation. Work that finishes later keeps
 * its marker or callback name on the activity, in the request, or in the fragment it starts.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.teldaren.app.common.AppException;
import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.PaymentAccount;
import com.teldaren.forms.model.ConnectionInfo;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.FormLayout;
import com.teldaren.forms.model.KeyValueStore;
import com.teldaren.forms.model.PaymentRequest;
import com.teldaren.forms.model.UniqueIdRegion;
import com.teldaren.payments.PaymentLibraryActivity;

import java.io.File;

final class ScriptHostCallbacks implements FormHost {
    ScriptHostCallbacks(EditDraftActivity activity) {
        this.activity = activity;
    }

    ScriptHostCallbacks(EditDraftActivity activity, byte unused) {
        this(activity);
    }

    @Override
    public final ConnectionInfo getContext() {
        // Copies five fields from activity.user, so the user must already be set, which
        // ApplyDraftSettingsTask does from formState.
        final ConnectionInfo connectionInfo = new ConnectionInfo();
        connectionInfo.firstName = activity.user.firstName;
        connectionInfo.lastName = activity.user.lastName;
        connectionInfo.userName = activity.user.userName;
        connectionInfo.email = activity.user.email;
        connectionInfo.phone = activity.user.phone;
        return connectionInfo;
    }

    @Override
    public final int showMessageBox(final String prompt, final int displayedButtonsMask) {
        // Dropping the cached script dialog makes showDialog build it again with this prompt and
        // button mask.
        activity.removeDialog(EditDraftActivity.SCRIPT_DIALOG);
        // The prompt and the button mask reach the dialog only through this bundle, under these
        // two keys.
        final Bundle bundle = new Bundle();
        bundle.putString("com.teldaren.android.EditDraftActivity.scriptDialogMessage", prompt);
        bundle.putInt("com.teldaren.android.EditDraftActivity.scriptDialogButtons", displayedButtonsMask);
        activity.showDialog(EditDraftActivity.SCRIPT_DIALOG, bundle);
        // The script waits here; the chosen button is delivered later through resumeScriptDialogContinuation.
        activity.scriptDialogContinuation = activity.draft.getDataSource().getEvaluator().captureContinuation();
        activity.draft.getDataSource().getEvaluator().suspend(activity.scriptDialogContinuation);
        return -1;
    }

    @Override
    public final FormLayout getPages() {
        // Returns null when no draft is open.
        FormLayout layout = null;

        if(activity.draft != null) {
            layout = activity.draft.getConfig();
        }
        return layout;
    }

    @Override
    public final void goToPage(int userPageNumber) {
        if(activity.draft != null) {
            // Does nothing without an open draft. The script's page number is mapped to a page by
            // getPageByUserNumber.
            activity.formView.showPage(activity.draft.getDataSource().getPageByUserNumber(userPageNumber));
        }
    }

    @Override
    public final void openResource(final String resourceId) {
        if (activity.draft != null) {
            final Bundle input = new Bundle();
            // The resourceId is resolved as a file name inside the draft's resources directory.
            final Uri address = Uri.fromFile(new File(activity.draft.getResourcesDirectory(), resourceId));
            input.putParcelable("com.teldaren.android.EditDraftActivity.uri", address);

            // An OutOfMemoryError while building the image dialog is caught and shown as an alert,
            // so the activity stays open.
            try {
                activity.showDialog(EditDraftActivity.IMAGE_VIEW_DIALOG, input);
            }
            catch (OutOfMemoryError error) {
                new AlertDialog.Builder(activity)
                        .setMessage(String.format(
                                activity.getString(R.string.common_errorFmt),
                                new Object[] { activity.getString(R.string.editdraft_outOfMemoryShowingResource) })).show();
            }
        }
    }

    @Override
    public final void openUrl(final String enteredText) {
        String url;
        if(enteredText.startsWith("http://") || enteredText.startsWith("https://")) {
            url = enteredText;
        }
        else {
            url = "http://" + enteredText;
        }
        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    @Override
    public final void sendForm() {
        // Posting defers sending until after the current script callback has returned.
        new Handler().post(new ScriptHostPostRunnable(this));
    }

    public final void resumeScriptDialogContinuation(final int button) {
        // A null field means there is nothing to resume, and the call only logs.
        if (activity.scriptDialogContinuation == null) {
            Log.i("EditDraftActivity", "Called resumeScriptDialogContinuation when _scriptDialogContinuation is null. (Instance may have been lost if activity state was serialzied.)");
        }
        else {
            final Object continuation = activity.scriptDialogContinuation;
            // The field is cleared before resuming. A repeated listener call then does nothing,
            // and a message box opened during the resume can store a new continuation without it
            // being wiped afterwards.
            activity.scriptDialogContinuation = null;
            activity.draft.getDataSource().getEvaluator().resumeContinuation(continuation, Integer.valueOf(button));
        }
    }

    @Override
    public final void processPayment(final PaymentRequest request, final int controlId) {
        // Only one payment may be pending at a time; a stored control id refuses a second request.
        if (activity.pendingPaymentControlId != null) {
            Log.e("EditDraftActivity", "There is already a pending payment request");
            new AlertDialog.Builder(activity)
                    .setMessage("There is already a pending payment request").show();
        }
        else {
            PaymentAccount account = null;
            try {
                final String paymentAccountName = activity.draft.getDataSource().getPaymentAccount();
                // A null or empty account name falls back to the default account. A named account
                // that cannot be found stops here with a message, and no payment activity is
                // started.
                if (paymentAccountName == null || paymentAccountName.length() <= 0) {
                    account = DataAccess.getInstance(activity.getApplicationContext()).getDefaultPaymentAccount();
                }

                else {
                    account = DataAccess.getInstance(activity.getApplicationContext()).getPaymentAccountByName(
                            paymentAccountName);
                    if (account == null) {
                        final String message = activity.getString(R.string.editdraft_paymentAccountNotFound, new Object[] { paymentAccountName });
                        Log.i("EditDraftActivity", message);
                        new AlertDialog.Builder(activity)
                                .setMessage(message).show();
                        return;
                    }
                }
            }
            catch (AppException e) {
                // AppException is rethrown unchecked, so an account lookup failure ends the
                // callback with an exception.
                throw new RuntimeException(e);
            }
            final Intent paymentIntent = new Intent(activity, PaymentLibraryActivity.class);
            paymentIntent.putExtra("com.teldaren.payments.PaymentLibraryActivity.EXTRA_PAYMENT_ACCOUNT", account);
            paymentIntent.putExtra("com.teldaren.payments.PaymentLibraryActivity.EXTRA_PAYMENT_REQUEST", request);
            // The payment result returns with REQUEST_PROCESS_PAYMENT. The control id stored below
            // marks the request as pending until then.
            activity.startActivityForResult(paymentIntent, EditDraftActivity.REQUEST_PROCESS_PAYMENT);
            activity.pendingPaymentControlId = controlId;
        }
    }

    @Override
    public final void invokeWebService(KeyValueStore request, String callback) {
        FetchRequest fetchRequest = new FetchRequest();
        fetchRequest.reader = request;
        fetchRequest.tag = callback;
        // The request runs under a fixed task key, the callback name travels in the tag, and
        // WebServiceCallTask handles the result.
        activity.pendingTasks.execute("com.teldaren.android.EditDraftActivity.CALL_WEB_SERVICE_TASK", new FetchTask(), new WebServiceCallTask(activity), new FetchRequest[] { fetchRequest });
    }

    @Override
    public final void requestUniqueId(final String queue, final UniqueIdRegion region) {
        // Unique id requests are queued on the draft under the given queue name.
        activity.draft.submitTask(queue, region);
    }

    @Override
    public final void showSentForm(String query, String callback) {
        // The callback name is kept on the activity, and the fragment receives only the query.
        activity.sentFormSearchCallback = callback;
        ScriptShowSentFormFragment scriptShowSentFragment = ScriptShowSentFormFragment.newInstance(query);
        activity.getFragmentManager().beginTransaction().add(scriptShowSentFragment, "ScriptShowSentFormFragment").commit();
    }

    @Override
    public final void showScriptDialog(String message, int buttons, String callback) {
        // Unlike showMessageBox, this call does not suspend the evaluator, and the callback name
        // is passed to the fragment.
        ScriptDialogFragment scriptDialogFragment = ScriptDialogFragment.newInstance(message, buttons, callback);
        scriptDialogFragment.show(activity.getFragmentManager(), "script_dialog");
    }

    @Override
    public final void claimWorkflow(int refNum, String callback) {
        activity.claimWorkflowCallback = callback;
        // The fragment receives the reference number, the session and the draft id, while the
        // callback name stays on the activity.
        ClaimWorkflowFragment claimWorkflowFragment = ClaimWorkflowFragment.newInstance(refNum, activity.session, activity.draftId);
        activity.getFragmentManager().beginTransaction().add(claimWorkflowFragment, "ScriptClaimWorkflowFragment").commit();
    }

    final EditDraftActivity activity;
}
