package com.teldaren.android;

import android.util.Log;

import com.teldaren.app.common.BaseTaskListener;

/**
 * Handles a web service FetchResult. An error is shown and logged; otherwise the script function
 * named by label is called with the fetched value.
 */
public final class WebServiceCallTask extends BaseTaskListener {
    public WebServiceCallTask(EditDraftActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleResult(Object result) {
        final FetchResult fetchResult = (FetchResult)result;
        if (fetchResult.error != null) {
            activity.showError(activity.getString(R.string.editdraft_webServiceCallError, new Object[] {
                    fetchResult.error.getMessage()
            }));
            Log.e("EditDraftActivity", "Web Service exception", fetchResult.error);
        }
        else {
            // The script function always receives exactly one argument, the fetched value, which
            // may be null.
            Object[] arguments = new Object[1];
            arguments[0] = fetchResult.value;
            activity.draft.getDataSource().getEvaluator().invokeFunction(fetchResult.label, arguments);
        }
    }

    final EditDraftActivity activity;
}
