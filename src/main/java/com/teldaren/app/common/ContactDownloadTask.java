/*
 * Runs a contact download on a worker thread: it begins the XML handler, has the sync client fetch
 * data for the user named by the two string parameters into a temporary file, imports that file,
 * then starts any waiting downloads. Handler progress is republished as a two-element array of
 * progress and total, and a failure is returned inside the DownloadResult instead of being thrown.
 */
package com.teldaren.app.common;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class ContactDownloadTask extends ListenableAsyncTask
{
	private Context context;
	
	private class ProgressForwarder implements ProgressListener
	{
		@Override
		public void onProgress(int progress, int total)
		{
			publishProgress(new Integer[]{progress, total});
		}
	}
	
	public ContactDownloadTask(Context context)
	{
		this.context = context;
	}
	
	private DownloadResult download(String... params)
	{
		DownloadResult result = new DownloadResult();
		
		DataAccess database = DataAccess.getInstance(context);
		
		File targetFile = new File(FileUtils.getTempDir(context), UUID.randomUUID().toString());
		SyncXmlHandler xmlHandler = new SyncXmlHandler(context);
		
		try
		{
			Device localSettings = database.getDevice();
			Company globalSettings = database.getCompany();
			
			xmlHandler.setProgressListener(new ProgressForwarder());
			
			xmlHandler.begin(true);
			
			SyncServiceClient client = new SyncServiceClient(context);
			
			client.changeUser(
				localSettings.deviceKey, 
				globalSettings.companyId, 
				params[0], 
				params[1],
				xmlHandler.getLsf(), 
				targetFile
			);
			
			xmlHandler.importFile(targetFile);
			
			DownloadService.startWaitingDownloads(context);
		}
		catch (Exception ex)
		{
			xmlHandler.release();
			
			if (ex instanceof ServiceException)
				result.errorMessage = ((ServiceException)ex).getErrorCode();
			
			result.error = ex;
		}
		finally
		{
			// Runs on success and failure alike, so the uniquely named temp file is deleted on
			// both paths.
			targetFile.delete();
		}
		
		return result;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		// The array given to execute must really be a String[] with at least two elements, or the
		// cast or the indexing of params fails.
		return download((String[])params);
	}
}
