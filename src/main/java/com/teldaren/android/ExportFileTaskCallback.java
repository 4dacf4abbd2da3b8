package com.teldaren.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.teldaren.app.common.FileCopyProgress;
import com.teldaren.app.common.FileCopyResult;
import com.teldaren.app.common.ImmediateDialogListener;
import com.teldaren.forms.model.RegionType;

import java.io.File;

/**
 * Shows copy progress for a region data file, then opens the copied file in a viewer chosen by the
 * field's type.
 */
final class ExportFileTaskCallback extends ImmediateDialogListener {
	final ShowSentFormActivity activity;

	ProgressDialog progressDialog;
	
	ExportFileTaskCallback(ShowSentFormActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleResult(Object _result) {
		// Runs on the UI thread, so error information can be shown directly
		FileCopyResult result = (FileCopyResult)_result;
		super.handleResult(result);
		
		if (result.error != null) {
			// display the error
			new AlertDialog.Builder(activity).setMessage(
				String.format(activity.getString(R.string.common_errorFmt), result.error.getMessage())
					).show();
			
			// On failure the activity's cached components are deleted before returning, and no
			// viewer is started.
			activity.deleteCachedComponents();
			return;
		}
		
		// Without a pending export there is no path or field name to open, so nothing is started.
		if (activity.pendingDataExport == null) {
			// this should not happen
			Log.e("ShowSentFormActivity", "The pending data file export object is null after file copy completes.");
			return;
		}
		
		// create a view intent and fire it to the OS
		Uri uri = Uri.fromFile(new File(activity.pendingDataExport.path));		
		
		// Get the type of the media
		RegionType type = activity.sentForm.getDataSource().getFieldByName(activity.pendingDataExport.name).getType();
		
		// Convert the type from RegionType to String
		String mime;
	
		// Store the suitable type of the media in the mime string
		if(type == RegionType.AUDIO){
			mime = "audio/*";
		}
		else{
			mime="video/*";
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mime);
		activity.startActivity(intent);
	}

	@Override
	public final void onProgress(Object[] _values) {
		FileCopyProgress[] values = (FileCopyProgress[])_values;
		super.onProgress(new FileCopyProgress[0]);
		
		// The first progress report switches the bar from indeterminate to byte counts. Only
		// values[0] is read.
		progressDialog.setIndeterminate(false);
		progressDialog.setMax((int)values[0].totalBytes);
		progressDialog.setProgress((int)values[0].bytesCopied);
	}
	
	@Override
	protected final Dialog createDialog() {
		// Kept in a field because onProgress updates this same dialog later.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getResources().getString(R.string.editdraft_msgExportingDataFile));
		return progressDialog;
	}
}
