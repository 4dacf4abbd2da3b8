/*
 * Resumes the claim by passing the download request's resourceKey to continueWithResourceData.
 */
package com.teldaren.android;

final class DownloadCompleteRunnable implements Runnable {
	DownloadCompleteRunnable(DownloadResultReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.continueWithResourceData(owner.downloadRequest.resourceKey);
	}

	final DownloadResultReceiver owner;
}
