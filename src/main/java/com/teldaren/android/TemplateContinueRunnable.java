package com.teldaren.android;

final class TemplateContinueRunnable implements Runnable {
	TemplateContinueRunnable(ScriptClaimWorkflowFragment$3 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// After the template download, continues with the same prefill key.
		owner.fragment.continueWithTemplate(owner.uuid);
	}

	final ScriptClaimWorkflowFragment$3 owner;
}
