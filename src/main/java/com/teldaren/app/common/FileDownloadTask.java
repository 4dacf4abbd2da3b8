/*
 * Runs a download-and-import in the background. It fetches into a randomly named temporary file
 * through SyncServiceClient.activate, then imports that file with SyncXmlHandler while reporting
 * progress to the task, then starts waiting downloads. The result is an ErrorHolder whose error is
 * set only on failure.
 */
package com.teldaren.app.common;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class FileDownloadTask extends ListenableAsyncTask
{
	private Context context;
	
	public FileDownloadTask(Context context)
	{
		this.context = context;
	}
	
	private ErrorHolder downloadFile(String... params)
	{
		ErrorHolder ret = new ErrorHolder();

		//Temporary file to download into
		File tempDir = FileUtils.getTempDir(context);
		File tempFile = new File(tempDir, UUID.randomUUID().toString());
		
		SyncXmlHandler handler = new SyncXmlHandler(context);

		try {
			//Set up the progress tracker
			handler.setProgressListener(new AsyncProgressListener(this));
			
			handler.begin(true);
			
			//Download the file
			SyncServiceClient c = new SyncServiceClient(context);
			c.activate(params[0], tempFile);
			
			//Import the downloaded file
			handler.importFile(tempFile);
			
			//Start any waiting downloads
			DownloadService.startWaitingDownloads(context);
			
		} catch (Exception e) {
			handler.release();
			ret.error = e;
		} finally {
			// Runs whether or not the import succeeded, so the temporary file is removed in both
			// cases.
			tempFile.delete();
		}
		
		return ret;
	}

	@Override
	protected Object doInBackground(Object ...params)
	{
		// params[0] must be a String, since it is passed to activate.
		return downloadFile((String[])params);
	}
}
