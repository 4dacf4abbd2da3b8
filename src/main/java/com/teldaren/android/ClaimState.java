/*
 * Integer codes 0 to 6 for the claim workflow, with IDLE as 0. The class cannot be instantiated.
 */
package com.teldaren.android;

/**
 * The states of ClaimWorkflowFragment's claim workflow; DialogRefreshRunnable shows the dialog of
 * each.
 */
final class ClaimState {
	static final int IDLE = 0;
	static final int CLAIMING = 1;
	static final int DOWNLOADING = 2;
	static final int STARTING_DRAFT = 3;
	static final int OPEN_DRAFT = 4;
	static final int ERROR = 5;
	static final int CANCELLED = 6;

	private ClaimState() {
	}
}
