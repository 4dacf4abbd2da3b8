package com.teldaren.app.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Fetches the next id of a queue from the server (nextuniqueid.ashx) and hands the result back to
 * the draft on the UI thread.
 */
public final class UniqueIdTask extends AsyncTask<UniqueIdRequest, Void, UniqueIdResult> {
    private Context context;
    private FormDraft owner;

    public UniqueIdTask(Context context, FormDraft owner) {
        this.context = context;
        this.owner = owner;
    }

    @Override
    protected UniqueIdResult doInBackground(UniqueIdRequest... params) {
        UniqueIdResult result = new UniqueIdResult();
        result.target = params[0].target;
        try {
            Device device = DataAccess.getInstance(context).getDevice();
            UniqueIdResponse response = new SyncServiceClient(context).fetchNextUniqueId(device.deviceKey, params[0].idName);
            result.uniqueId = response.value;
        } catch (Exception e) {
            Log.e("UniqueIdTask", "Unique id request failed", e);
            result.errorMessage = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(UniqueIdResult result) {
        owner.dispatchCallback(result);
    }
}
