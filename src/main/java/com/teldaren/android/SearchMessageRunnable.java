/*
 * Delivers the server's status message for a failed search to the fragment on the main handler,
 * with no exception.
 */
package com.teldaren.android;

final class SearchMessageRunnable implements Runnable {
	
	final SearchResponseCallback parent;
	final String message;
	
	SearchMessageRunnable(SearchResponseCallback parent, String message) {
		this.parent = parent;
		this.message = message;
	}

	@Override
	public final void run() {
		parent.fragment.onSearchFailed(false, message, null);
	}
}
