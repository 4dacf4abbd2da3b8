package com.teldaren.android;

import android.util.Log;

import com.teldaren.app.common.ErrorReporter;
import com.teldaren.app.common.Resource;
import com.teldaren.app.common.UpdateService;

import java.io.IOException;
import java.util.UUID;

/**
 * Handles the claim HTTP response. Fragment state changes go through its synchronized methods, and
 * activity updates are posted to the fragment's main-looper handler.
 */
final class ClaimResponseHandler implements okhttp3.Callback {
	ClaimResponseHandler(ClaimWorkflowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onFailure(okhttp3.Call call, IOException e) {
		Log.d(TAG, "claim call failed");

		// This branch ends the claim as cancelled. Every other failure ends it as an error
		// carrying the exception.
		if (call.isCanceled()) {
			fragment.endWithCancel();
		} else {
			fragment.endWithError(e);
		}
	}

	@Override
	public void onResponse(okhttp3.Call call, okhttp3.Response response) {
		try {
			Log.d(TAG, "claim call finished");

			// If the operation was cancelled, return immediately
			if (fragment.isCancelled()) {
				return;
			}

			// If the server gave an unexpected response, show error and return.
			if (!response.isSuccessful()) {
				String message;
				message = String.format(
						fragment.context.getString(R.string.scriptshowsentform_resultFromServerWas),
						response.code(),
						response.message());

				fragment.endWithErrorMessage(message);
				return;
			}

			final String responseBody = response.body().string();
			ClaimResponse claimResponse = (ClaimResponse) new com.google.gson.Gson().fromJson(responseBody, ClaimResponse.class);

			// Report the claim result to the activity on the UI thread
			fragment.handler.post(new ClaimResultRunnable(this, claimResponse));

			// If we got a non-success result from the server, show error and return.
			if (claimResponse.Result != ClaimResponse.RESULT_SUCCESS) {
				String message;

				switch (claimResponse.Result) {
					case ClaimResponse.PREFILL_NOT_FOUND:
					case ClaimResponse.WORKFLOW_DEFINITION_DOES_NOT_ALLOW_CLAIM:
					case ClaimResponse.WORKFLOW_NOT_IN_PAUSE_FOR_REVIEW: {
						message = fragment.context.getString(R.string.workflowCannotBeClaimed);
						break;
					}
					case ClaimResponse.NOT_AUTHORIZED: {
						message = fragment.context.getString(R.string.workflowClaimNotAuthorized);
						break;
					}
					case ClaimResponse.WORKFLOW_NOT_FOUND: {
						message = fragment.context.getString(R.string.workflowNotFound);
						break;
					}
					// Codes with no specific text, such as 2, 5, 6, 9 and 10, show the numeric
					// code wrapped in the common error format.
					default: {
						message =
								String.format(fragment.context.getString(R.string.claimWorkflowResultCode), claimResponse.Result);
						message = String.format(fragment.context.getString(R.string.common_errorFmt), message);
						break;
					}
				}

				fragment.endWithErrorMessage(message);
				return;
			}

			// A null or malformed UUID string throws here. The catch below turns that into an
			// error.
			UUID prefillKey = UUID.fromString(claimResponse.ReturnForEditPreFillResourceUUID);

			// Check to see if we have an entry in the Resource store for this UUID.
			// If not, update will need to be performed.
			Resource resource = fragment.dataStore.getResource(prefillKey);
			// If the claimed resource is not known locally, a full update runs first, and the
			// lookup is repeated in the update callback.
			if (resource == null) {
				Log.d(TAG, "Starting update");
				UpdateService.startUpdate(fragment.context, true, new UpdateResultReceiver(this, fragment.handler, prefillKey));
			} else {
				Log.d(TAG, "Update not necessary");
				fragment.continueWithResourceRow(resource);
			}
		} catch (Exception e) {
			Log.e(TAG, "Unhandled exception", e);
			new ErrorReporter(fragment.context).report(e);
			fragment.endWithError(e);
		}
	}

	final ClaimWorkflowFragment fragment;

	private static final String TAG = "ScriptClaimWorkflow";
}
