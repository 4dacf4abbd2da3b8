/*
 * Delivers an exception raised while handling a search response to the fragment on the main
 * handler, as not cancelled.
 */
package com.teldaren.android;

final class SearchExceptionRunnable implements Runnable {
	
	final SearchResponseCallback parent;
	final Exception ex;
	
	SearchExceptionRunnable(SearchResponseCallback parent, Exception ex) {
		this.parent = parent;
		this.ex = ex;
	}

	@Override
	public final void run() {
		parent.fragment.onSearchFailed(false, null, ex);
	}
}
