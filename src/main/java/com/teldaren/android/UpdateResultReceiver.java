package com.teldaren.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.UUID;

/**
 * Listens for the result of the update that retrieves a resource row.
 */
class UpdateResultReceiver extends ResultReceiver {
    final ClaimResponseHandler owner;
    final UUID resourceId;

    UpdateResultReceiver(ClaimResponseHandler owner, Handler handler, UUID rfiId) {
        super(handler);
        this.owner = owner;
        this.resourceId = rfiId;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive after the workflow is cancelled are dropped.
        if (owner.fragment.isCancelled())
            return;

        Log.d("ScriptClaimWorkflow", String.format("Got update result code %d", resultCode));
        // Only 3 (done) and 4 (error) are acted on; any other code is just logged.
        switch (resultCode) {
            case 3:
                // job done, continue the workflow off the UI thread
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new UpdatedResourceRunnable(this));
                break;
            case 4:
                // I / O error, stop now
                Log.e("ScriptClaimWorkflow", "Update to retrieve resource row ended with an error");
                owner.fragment.endWithErrorMessage(owner.fragment.context.getString(R.string.updateFailed));
                break;
        }
    }
}
