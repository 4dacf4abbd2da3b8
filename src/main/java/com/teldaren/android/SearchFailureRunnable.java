package com.teldaren.android;

import java.io.IOException;

/**
 * Reports a request failure on the handler thread. The flag holds request.isCanceled() as it was read when
 * the failure arrived.
 */
final class SearchFailureRunnable implements Runnable {
	
	final SearchResponseCallback parent;
	final boolean wasChecked;
	final IOException ex;
	
	SearchFailureRunnable(SearchResponseCallback parent, boolean tag , IOException ex) {
		this.parent = parent;
		this.wasChecked = tag;
		this.ex = ex;
	}

	@Override
	public final void run() {
		parent.fragment.onSearchFailed(wasChecked, null, ex);
	}
}
