/*
 * Hands the parsed array of sent forms to the fragment's onSearchResults on the main handler
 * thread.
 */
package com.teldaren.android;

final class SearchResultsRunnable implements Runnable {
	
	final SearchResponseCallback parent;
	final ScriptShowSentFormFragment.SentFormInfo[] sfi;
	
	SearchResultsRunnable(SearchResponseCallback parent, ScriptShowSentFormFragment.SentFormInfo[] sfi) {
		this.parent = parent;
		this.sfi = sfi;
	}

	@Override
	public final void run() {
		parent.fragment.onSearchResults(sfi);
	}
}
