package com.teldaren.android;

import android.util.Log;

import java.io.IOException;

/**
 * Every outcome is posted to fragment.handler, so the fragment is only updated on that handler's
 * thread.
 */
final class SearchResponseCallback implements a.h {
	
	final ScriptShowSentFormFragment fragment;
	
	SearchResponseCallback(ScriptShowSentFormFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void a(a.au response) {
		if (response.c()) {
			try {
				String responseBody = response.g().e();
				
				com.a.a.j gson = new com.a.a.j();
				final ScriptShowSentFormFragment.SentFormInfo[] sfi = gson.a(responseBody, ScriptShowSentFormFragment.SentFormInfo[].class);
				
				fragment.handler.post(new SearchResultsRunnable(this, sfi));
				
			} catch (Exception ex) {
				Log.e("ScriptShowSentForm", "Exception handling search call response", ex);
				fragment.handler.post(new SearchExceptionRunnable(this, ex));
			}
		}
		else {
			// The message comes from the resultFromServerWas format filled with response.b() and
			// response.d().
			final String message = String.format(fragment.getResources().getString(R.string.scriptshowsentform_resultFromServerWas), response.b(), response.d());
			fragment.handler.post(new SearchMessageRunnable(this, message));
		}
		
	}

	@Override
	public final void a(a.g request, IOException ex) {
		fragment.handler.post(new SearchFailureRunnable(this, request.c(), ex));
	}
}
