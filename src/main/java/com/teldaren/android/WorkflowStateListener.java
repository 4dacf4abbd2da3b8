package com.teldaren.android;

/**
 * This interface is implemented by activities that want to support the workflow claim operation.
 * The interface allows ClaimWorkflowFragment to report the claim result code to the activity.
 */
public interface WorkflowStateListener {
	/**
	 * Receives ClaimResponse result codes, 0 on success, always on the main thread.
	 */
	void onStateChanged(int state);
}
