/*
 * Background task that opens one sent form by id. The form, or any exception, is wrapped in a
 * LoadSentFormResult, so the listener always receives a result object rather than a thrown error.
 */
package com.teldaren.android;

import android.content.Context;
import android.util.Log;

import com.teldaren.app.common.ListenableAsyncTask;
import com.teldaren.app.common.SentForm;

import java.util.UUID;

/**
 * Loads a sent form in the background.
 */
class LoadSentFormTask extends ListenableAsyncTask {

    private Context context;
    
    public LoadSentFormTask(Context context) {
    	this.context = context;
    }
    
    /**
     * Only the first id is read. An empty array fails inside the try and comes back as an error
     * result.
     */
    private LoadSentFormResult loadForm(UUID... params) {
    	LoadSentFormResult result = new LoadSentFormResult();
    	try {
    		result.form = SentForm.open(this.context, params[0], null);
    	} catch (Exception e) {
    		Log.e("ShowSentFormActivity", "Unhandled exception", e);
    		result.error = e;
    	}
    	return result;
    }

	@Override
	protected Object doInBackground(Object[] params) {
		// This cast fails unless the task was started with a UUID array.
		return loadForm((UUID[])params);
	}
}
