package com.teldaren.android;

import com.teldaren.app.common.Resource;

/**
 * Looks up the claimed resource after the update and continues the claim with it.
 */
final class UpdatedResourceRunnable implements Runnable {
	UpdatedResourceRunnable(UpdateResultReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ClaimWorkflowFragment fragment = owner.owner.fragment;

		// The lookup is repeated after the update. If the row is still absent, the claim ends with
		// an error.
		final Resource prefillResource = fragment.dataStore.getResource(owner.resourceId);
		if (prefillResource == null) {
			fragment.endWithErrorMessage(fragment.context.getString(R.string.resourceNotFoundAfterUpdate));
		} else {
			fragment.continueWithResourceRow(prefillResource);
		}
	}

	final UpdateResultReceiver owner;
}
