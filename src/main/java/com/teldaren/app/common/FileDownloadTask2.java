/*
 * Background task that fetches each request's URI over HTTP with the shared OkHttp client and
 * writes the body to the destination file. It publishes progress after every buffer. Files are
 * fetched one after another. The first failure, including any status other than 200, ends the
 * batch, and the result holds the count finished and the exception.
 */
package com.teldaren.app.common;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

public final class FileDownloadTask2 extends ListenableAsyncTask {

	@Override
	protected final Object doInBackground(Object[] params) {
		return downloadFiles((FileDownloadRequest[])params);
	}
	
	private FileDownloadResult downloadFiles(FileDownloadRequest... files) {
		FileDownloadResult result = new FileDownloadResult();
		int fileCount = 0;
		try {
			for (FileDownloadRequest file : files) {

				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				
				Request httpRequest = new Request.Builder().url(file.source.toString()).build();
				// execute blocks until the response arrives. Because it runs before the try, an
				// exception here skips the finally, since there is no response yet.
				Response httpResult = HttpClientFactory.getClient().newCall(httpRequest).execute();
				try {
					if (httpResult.code() == 200) {
						inputStream = httpResult.body().byteStream();
						outputStream = new FileOutputStream(file.destination);
					} else {
						// A non-200 status throws with the status message, and the finally still
						// closes the response body.
						throw new Exception(httpResult.message());
					}
									
					// OkHttp reports -1 when the length is unknown, and that value is passed
					// through unchanged as totalBytes.
					long totalBytes = httpResult.body().contentLength();
					long bytesRead = 0;
					
					byte[] buffer = new byte[10000];
					int count = inputStream.read(buffer);
					while (count > 0) {
						outputStream.write(buffer, 0, count);
						bytesRead += count;
						FileDownloadProgress progress = new FileDownloadProgress();
						progress.total = files.length;
						progress.index = fileCount;
						progress.totalBytes = totalBytes;
						progress.bytesDownloaded = bytesRead;
						publishProgress(new FileDownloadProgress[] { progress });
						count = inputStream.read(buffer);
					}
					
					outputStream.flush();
					outputStream.getFD().sync(); 
				} finally {
					httpResult.body().close();
					if (outputStream != null) {
						outputStream.close();
					}
				}
				// The counter rises only after the body and file are closed, so a partial download
				// is not counted.
				fileCount++;
			}
		} catch (Exception ex) {
			Log.e("FileDownloadTask", "Unhandled exception", ex);
			result.error = ex;
		}
		result.count = fileCount;
		return result;
	}
}
