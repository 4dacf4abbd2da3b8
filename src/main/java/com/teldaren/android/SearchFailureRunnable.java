package com.teldaren.android;

import java.io.IOException;

/**
 * Reports a request failure on the handler thread. The flag holds request.isCanceled() as it was read when
 * the failure arrived.
 */
final class SearchFailureRunnable implements Runnable {
	
	final SearchResponseCallback parent;
	final boolean cancelled;
	final IOException ex;
	
	SearchFailureRunnable(SearchResponseCallback parent, boolean cancelled , IOException ex) {
		this.parent = parent;
		this.cancelled = cancelled;
		this.ex = ex;
	}

	@Override
	public final void run() {
		parent.fragment.onSearchFailed(cancelled, null, ex);
	}
}
