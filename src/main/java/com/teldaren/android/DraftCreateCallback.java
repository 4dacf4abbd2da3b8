/*
 * Receives the StartDraftWithPreFillTask result and ends the claim with either the new draft or
 * the task's error. Results that arrive after the claim was cancelled are dropped, so a cancelled
 * claim never opens a draft.
 */
package com.teldaren.android;

import com.teldaren.app.common.StartDraftWithPreFillResult;

final class DraftCreateCallback extends com.teldaren.app.common.BaseTaskListener {
	DraftCreateCallback(ClaimWorkflowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleResult(Object resultObj) {
		StartDraftWithPreFillResult result = (StartDraftWithPreFillResult)resultObj;

		if (!fragment.isCancelled()) {
			if (result.error != null) {
				fragment.endWithError(result.error);
			} else {
				fragment.endWithDraft(result.draftId);
			}
		}
	}

	final ClaimWorkflowFragment fragment;
}
