/*
 * Runs a single fetch request off the UI thread and always returns a FetchResult instead of
 * throwing.
 */
package com.teldaren.android;

import com.teldaren.app.common.ListenableAsyncTask;

/**
 * AsyncTask that loads the value of a {@link FetchRequest}.
 */
final class FetchTask extends ListenableAsyncTask {
    /*************************************************************************** Methods
     *************************************************************************/

    private static FetchResult buildResult(FetchRequest... params){
        final FetchResult result = new FetchResult();

        try {
            // Only the first request is read. If load throws, the label is never set, so a failed
            // result has a null value, a null label and a non-null error.
            result.value = params[0].reader.load();
            result.label = params[0].tag;
        } catch(Exception e){
            result.error = e;
        }

        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast assumes the caller passed a FetchRequest array.
        return FetchTask.buildResult((FetchRequest[])params);
    }
}
