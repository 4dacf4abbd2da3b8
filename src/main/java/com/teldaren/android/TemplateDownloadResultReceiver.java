package com.teldaren.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.UUID;

/**
 * Listens for download status result codes, routes progress to the downloading dialog
 * and continues the workflow once the download is complete.
 */
class TemplateDownloadResultReceiver extends ResultReceiver {
    final ClaimWorkflowFragment owner;
    final UUID resourceId;

    TemplateDownloadResultReceiver(ClaimWorkflowFragment owner, Handler handler, UUID resourceId) {
        super(handler);
        this.owner = owner;
        this.resourceId = resourceId;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Results that arrive after the workflow is cancelled are dropped.
        if (owner.isCancelled())
            return;

        // Assumes every result carries a bundle with this key; here it is only logged.
        UUID declKey = (UUID)resultData.getSerializable("RESULT_KEY_RESOURCE_UUID");
        Log.d("ScriptClaimWorkflow", String.format("Got download result code %d for resource %s", resultCode, declKey));

        // Same code meanings as DownloadResultReceiver; completion continues with
        // TemplateContinueRunnable instead.
        switch (resultCode) {
            case 1:
                // route info to the downloading dialog
                DownloadingDialogFragment dialog = (DownloadingDialogFragment)owner.getFragmentManager().findFragmentByTag("downloading_dialog");
                // Progress is dropped if the downloading dialog is not currently shown.
                if (dialog != null) {
                    dialog.updateProgress(
                            resultData.getInt("RESULT_KEY_DOWNLOADED_BYTES"),
                            resultData.getInt("RESULT_KEY_TOTAL_BYTES")
                    );
                }
                break;
            case 2:
                // job done, continue the workflow off the UI thread
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new TemplateContinueRunnable(this));
                break;
            case 3:
                // I / O error, stop now
                Log.e("ScriptClaimWorkflow", "Resource download ended with an error");
                owner.endWithErrorMessage(owner.context.getString(R.string.downloadFailed));
                break;
        }
    }
}
