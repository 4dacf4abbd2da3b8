/*
 * Background task that copies each requested file in order. It publishes a progress snapshot after
 * every buffer and syncs each destination to disk before starting the next file. The first failure
 * ends the whole batch, and the result records how many files finished along with the exception.
 */
package com.teldaren.app.common;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileCopyTask extends ListenableAsyncTask {

	@Override
	protected final Object doInBackground(Object[] params) {
		return copyFiles((FileCopyRequest[])params);
	}
	
	private FileCopyResult copyFiles(FileCopyRequest... files) {
		FileCopyResult result = new FileCopyResult();
		int fileCount = 0;
		try {
			for (FileCopyRequest file : files) {

				FileInputStream inputStream = null;
				FileOutputStream outputStream = null;
				
				try {
					inputStream = new FileInputStream(file.source);
					outputStream = new FileOutputStream(file.destination);
					
					long totalBytes = file.source.length();
					long bytesCopied = 0;
					
					byte[] buffer = new byte[10000];
					int bytesRead = inputStream.read(buffer);
					// The loop ends when read returns -1 at end of file. With the 10000-byte
					// buffer, a 25000-byte file publishes three snapshots, at 10000, 20000 and
					// 25000 bytes copied.
					while (bytesRead > 0) {
						outputStream.write(buffer, 0, bytesRead);
						bytesCopied += bytesRead;
						FileCopyProgress progress = new FileCopyProgress();
						progress.total = files.length;
						progress.index = fileCount;
						progress.totalBytes = totalBytes;
						progress.bytesCopied = bytesCopied;
						publishProgress(new FileCopyProgress[] { progress });
						bytesRead = inputStream.read(buffer);
					}
					
					outputStream.flush();
					// sync forces the written bytes to the device before the file counts as done.
					outputStream.getFD().sync(); 
				} finally {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				}
				// The counter rises only after both streams close, so a file that failed partway
				// is not counted.
				fileCount++;
			}
		} catch (Exception ex) {
			Log.e("FileCopyTask", "Unhandled exception", ex);
			result.error = ex;
		}
		result.count = fileCount;
		return result;
	}
}
