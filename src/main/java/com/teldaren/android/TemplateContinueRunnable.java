/*
 * Resumes the claim at continueWithTemplate, using the resourceId held by its
 * TemplateDownloadResultReceiver.
 */
package com.teldaren.android;

final class TemplateContinueRunnable implements Runnable {
	TemplateContinueRunnable(TemplateDownloadResultReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.continueWithTemplate(owner.resourceId);
	}

	final TemplateDownloadResultReceiver owner;
}
