/*
 * Forwards each int progress callback to the FileDownloadTask as a two-element Integer array,
 * value first and total second.
 */
package com.teldaren.app.common;

final class AsyncProgressListener implements ProgressListener {

	AsyncProgressListener(FileDownloadTask task) {
		this.task = task;
	}

	/**
	 * The byte argument is ignored; this simply delegates to the one-argument constructor.
	 */
	AsyncProgressListener(FileDownloadTask task, byte marker) {
		this(task);
	}
	
	final FileDownloadTask task;
	
	@Override
	public final void onProgress(int value, int total) {
		task.reportProgress(new Integer[] {Integer.valueOf(value), Integer.valueOf(total)});
	}
}
