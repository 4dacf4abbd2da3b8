/*
 * Form host for a read-only sent form. Calls that would submit the form or take a payment log an
 * error and show an alert. Scripting, workflow, web service and unique-id requests do nothing.
 * Page, resource and page-jump calls read the activity's loaded sent form: getPages returns null
 * and the other two return early while that form is still null. Links open in the platform viewer,
 * and user details are fixed placeholder text.
 */
package com.teldaren.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.teldaren.forms.model.ConnectionInfo;
import com.teldaren.forms.model.FormHost;
import com.teldaren.forms.model.FormLayout;
import com.teldaren.forms.model.KeyValueStore;
import com.teldaren.forms.model.PaymentRequest;

import java.io.File;

// Form host callbacks for a read-only sent form
final class SentFormCallbacks implements FormHost {

	final ShowSentFormActivity activity;
	
	private SentFormCallbacks(ShowSentFormActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored; this constructor simply delegates to the private one.
	 */
	SentFormCallbacks(ShowSentFormActivity activity, byte unused) {
		this(activity);
	}
	
	@Override
	public final void sendForm() {
		// reject any attempt to send a form
		Log.e("ShowSentFormActivity", "Sent form called sendForm()");
		new AlertDialog.Builder(activity).
			setMessage(String.format(activity.getString(R.string.common_errorFmt), activity.getString(R.string.showsentform_cannotSendForm))).show();
	}
	
	/**
	 * Stays null until the load callback stores the sent form on the activity.
	 */
	@Override
	public final FormLayout getPages() {
		// return the pages
		return (activity.sentForm == null) ? null : activity.sentForm.getConfig();
	}

	@Override
	public final void showScriptDialog(String message, int buttons, String callback) {
		// N/A for sent forms
	}

	@Override
	public final void claimWorkflow(int refNum, String callback) {
		// N/A for sent forms
	}

	/**
	 * Payments are refused the same way as sending: an error log entry plus an alert with the
	 * cannot-process message.
	 */
	@Override
	public final void processPayment(PaymentRequest request, int controlId) {
		Log.e("ShowSentFormActivity", "Sent form called processPayment()");
		new AlertDialog.Builder(activity).
			setMessage(String.format(activity.getString(R.string.common_errorFmt), activity.getString(R.string.showsentform_cannotProcessPayment))).show();
	}

	@Override
	public final void invokeWebService(KeyValueStore request, String callback) {
		// N/A for sent forms
	}
	
	@Override
	public final void requestUniqueId(String queue, com.teldaren.forms.model.UniqueIdRegion region) {
		// N/A for sent forms
	}
	
	/**
	 * Every contact field gets the same placeholder string, so callers receive non-null text that
	 * identifies no one.
	 */
	@Override
	public final ConnectionInfo getContext() {
		// return some connection information to the user that is non-specific
		Log.e("ShowSentFormActivity", "Sent form called getUser()");
		ConnectionInfo user = new ConnectionInfo();
		user.firstName = "sent form";
		user.lastName = "sent form";
		user.userName = "sent form";
		user.email = "sent form";
		user.phone = "sent form";		
		return user;
	}

	@Override
	public final void openUrl(String url) {
		if (!(url.startsWith("http://") || url.startsWith("https://")))
			url = "http://" + url;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	@Override
	public final int showMessageBox(String prompt, int buttons) {
		// Always returns -1 and shows no box.
		return -1;
	}

	@Override
	public final void openResource(String path) {
		// bring up a dialog to view the resource, if we haven't been discarded
		if (activity.sentForm == null)
			return;
		// The path is resolved inside the form's resources folder and passed as a file Uri under
		// the EditDraftActivity uri key. Dialog id 0 then displays it.
		Bundle args = new Bundle();
		args.putParcelable("com.teldaren.android.EditDraftActivity.uri", 
					Uri.fromFile(new File(activity.sentForm.getResourcesDir(), path)));   			
		activity.showDialog(0, args);
	}

	@Override
	public final void goToPage(final int page) {
		if (activity.sentForm == null)
			return;
		// page is a user page number, which the data source maps to the index that formView
		// expects.
		activity.formView.showPageAt(activity.sentForm.getDataSource().getPageIndexByUserNumber(page));
	}

	@Override
	public final void showSentForm(final String query, final String callback) {
		// no-op for sent forms
	}
}
