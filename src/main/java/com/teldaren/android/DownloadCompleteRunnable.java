package com.teldaren.android;

final class DownloadCompleteRunnable implements Runnable {
	DownloadCompleteRunnable(ScriptClaimWorkflowFragment$2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// After the resource download, continues with the store's key as the prefill key.
		owner.fragment.continueWithResourceData(owner.store.resourceKey);
	}

	final ScriptClaimWorkflowFragment$2 owner;
}
