/*
 * Runs on the HTTP client's callback thread. A non-success status, a missing external folder or a
 * copy exception each post one failure runnable, and a finished copy posts the completion
 * runnable. The fragment's pdfFile is set before copying and deleted again if the copy does not
 * finish.
 */
package com.teldaren.android;

import android.os.Environment;
import android.util.Log;

import com.teldaren.app.common.FileUtils;
import com.teldaren.forms.model.ProgressListener;
import com.teldaren.forms.model.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the response body to a file under the external Downloads folder and posts every outcome
 * and all progress to fragment.mainHandler.
 */
final class DownloadResponseCallback implements okhttp3.Callback {
	
	final ScriptShowSentFormFragment fragment;
	final ScriptShowSentFormFragment.SentFormInfo info;
	
	DownloadResponseCallback(ScriptShowSentFormFragment fragment, ScriptShowSentFormFragment.SentFormInfo info) {
		this.fragment = fragment;
		this.info = info;
	}

	@Override
	public final void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
		if (!response.isSuccessful()) {
			final String message = String.format(fragment.appContext.getResources().getString(R.string.scriptshowsentform_resultFromServerWas), response.code(), response.message());
			fragment.mainHandler.post(new DownloadMessageRunnable(this, message));
			return;
		}
		
		FileOutputStream fileOut = null;
		// The downloaded file is only kept when the copy finished
		boolean completed = false;
		try {
			File destFolder = fragment.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (destFolder == null) {
				Log.i("ScriptShowSentForm", "getExternalFilesDir returned null");
				fragment.mainHandler.post(new DownloadMessageRunnable(this, fragment.appContext.getString(R.string.getExternalFilesDirReturnedNull)));
				return;
			}
			// uniqueFile is given ref_<RefNum>.pdf, for example ref_42.pdf for RefNum 42, and the
			// File it returns is stored on the fragment so the completion handler and the cleanup
			// below use the same file.
			fragment.pdfFile = FileUtils.uniqueFile(new File(destFolder, String.format("ref_%d.pdf", info.RefNum)));
			fileOut = new FileOutputStream(fragment.pdfFile);
			
			ProgressListener progressListener = null;
			long contentLength = response.body().contentLength();
			// Progress is reported only when the body length is known and positive.
			// contentLength() gives -1 when the length is unknown, and then the copy runs without
			// a listener and the dialog stays indeterminate.
			if (contentLength > 0) {
				progressListener = new DownloadProgressListener(this, contentLength);
			}
			StreamUtil.copy(response.body().byteStream(), fileOut, 4000, progressListener);
			completed = true;
			
		} catch (Exception ex) {
			Log.e("ScriptShowSentForm", "Exception handling download call response", ex);
			fragment.mainHandler.post(new DownloadExceptionRunnable(this, ex));
		} finally {
			// The body and the file stream are closed on every path, including the early return
			// for a missing folder.
			response.body().close();
			if (fileOut != null) {
				fileOut.close();
			}
			if (!completed && fragment.pdfFile != null) {
				fragment.pdfFile.delete();
			}
		}
		
		if (completed)
			fragment.mainHandler.post(new DownloadCompleteRunnable2(this));
	}

	@Override
	public final void onFailure(okhttp3.Call request, IOException ex) {
		fragment.mainHandler.post(new DownloadFailureRunnable(this, request.isCanceled(), ex));
	}
}
