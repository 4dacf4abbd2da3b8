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
 * and all progress to fragment.handler.
 */
final class DownloadResponseCallback implements a.h {
	
	final ScriptShowSentFormFragment fragment;
	final ScriptShowSentFormFragment.SentFormInfo info;
	
	DownloadResponseCallback(ScriptShowSentFormFragment fragment, ScriptShowSentFormFragment.SentFormInfo info) {
		this.fragment = fragment;
		this.info = info;
	}

	@Override
	public final void a(a.au response) throws IOException {
		if (!response.c()) {
			final String message = String.format(fragment.getResources().getString(R.string.scriptshowsentform_resultFromServerWas), response.b(), response.d());
			fragment.handler.post(new DownloadMessageRunnable(this, message));
			return;
		}
		
		FileOutputStream fileOut = null;
		// The downloaded file is only kept when the copy finished
		boolean completed = false;
		try {
			File destFolder = fragment.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			if (destFolder == null) {
				Log.i("ScriptShowSentForm", "getExternalFilesDir returned null");
				ScriptShowSentFormFragment.access$500(fragment, false, fragment.getString(R.string.getExternalFilesDirReturnedNull), null);
				return;
			}
			// For RefNum 42 the base name is ref_42.pdf, which then goes through
			// FileUtils.uniqueFile.
			fragment.downloadedFile = FileUtils.uniqueFile(new File(destFolder, String.format("ref_%d.pdf", info.RefNum)));
			fileOut = new FileOutputStream(fragment.downloadedFile);
			
			ProgressListener progressListener = null;
			// With a length of zero or less, progressListener stays null and the progress dialog
			// stays indeterminate.
			long contentLength = response.g().b();
			if (contentLength > 0) {
				progressListener = new DownloadProgressListener(this, contentLength);
			}
			StreamUtil.copy(response.g().c(), fileOut, 4000, progressListener);
			completed = true;
			
		} catch (Exception ex) {
			Log.e("ScriptShowSentForm", "Exception handling download call response", ex);
			fragment.handler.post(new DownloadExceptionRunnable(this, ex));
		} finally {
			response.g().close();
			if (fileOut != null) {
				fileOut.close();
			}
			if (!completed) {
				fragment.downloadedFile.delete();
			}
		}
		
		fragment.handler.post(new DownloadCompleteRunnable2(this));
	}

	@Override
	public final void a(a.g request, IOException ex) {
		fragment.handler.post(new DownloadFailureRunnable(this, request.c(), ex));
	}
}
