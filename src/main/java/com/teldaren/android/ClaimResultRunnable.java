/*
 * Hands the claim result code to the hosting WorkflowStateListener. When no activity is attached,
 * it stores the code in pendingState so that onStart can deliver it later.
 */
package com.teldaren.android;

final class ClaimResultRunnable implements Runnable {
	ClaimResultRunnable(ClaimResponseHandler handler, ClaimResponse response) {
		this.handler = handler;
		this.response = response;
	}

	@Override
	public void run() {
		WorkflowStateListener activity = (WorkflowStateListener)handler.fragment.getActivity();
		if (activity != null) {
			activity.onStateChanged(response.Result);
		} else {
			handler.fragment.pendingState = response.Result;
		}
	}

	final ClaimResponseHandler handler;
	final ClaimResponse response;
}
