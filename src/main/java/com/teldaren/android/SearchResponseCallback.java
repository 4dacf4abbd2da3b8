/*
 * Handles the sent-form search on the HTTP client's callback thread. A successful body is read as
 * text and parsed by Gson into a SentFormInfo array for SearchResultsRunnable, and a read or parse
 * exception goes to SearchExceptionRunnable. A non-success status goes to SearchMessageRunnable,
 * and a transport failure goes to SearchFailureRunnable along with the call's cancel flag.
 */
package com.teldaren.android;

import android.util.Log;

import java.io.IOException;

/**
 * Every outcome is posted to fragment.mainHandler, so the fragment is only updated on that handler's
 * thread.
 */
final class SearchResponseCallback implements okhttp3.Callback {
	
	final ScriptShowSentFormFragment fragment;
	
	SearchResponseCallback(ScriptShowSentFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onResponse(okhttp3.Call call, okhttp3.Response response) {
		if (response.isSuccessful()) {
			try {
				// string() reads the whole body and closes it, so the success path needs no
				// explicit close.
				String responseBody = response.body().string();
				
				com.google.gson.Gson gson = new com.google.gson.Gson();
				final ScriptShowSentFormFragment.SentFormInfo[] sfi = gson.fromJson(responseBody, ScriptShowSentFormFragment.SentFormInfo[].class);
				
				fragment.mainHandler.post(new SearchResultsRunnable(this, sfi));
				
			} catch (Exception ex) {
				Log.e("ScriptShowSentForm", "Exception handling search call response", ex);
				fragment.mainHandler.post(new SearchExceptionRunnable(this, ex));
			}
		}
		else {
			// The message comes from the resultFromServerWas format filled with response.code() and
			// response.message().
			final String message = String.format(fragment.appContext.getResources().getString(R.string.scriptshowsentform_resultFromServerWas), response.code(), response.message());
			fragment.mainHandler.post(new SearchMessageRunnable(this, message));
		}
		
	}

	@Override
	public final void onFailure(okhttp3.Call request, IOException ex) {
		fragment.mainHandler.post(new SearchFailureRunnable(this, request.isCanceled(), ex));
	}
}
