package com.teldaren.android;

import android.content.DialogInterface;
import android.net.Uri;

import com.teldaren.app.common.FileDownloadRequest;
import com.teldaren.app.common.FileDownloadTask2;

/**
 * "Yes" on the update prompt: downloads the new application package; UpdateDownloadTask then
 * opens it for installation.
 */
final class UpdatePromptListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final String link;

    UpdatePromptListener(MainActivity a, String link) {
        this.activity = a;
        this.link = link;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final FileDownloadRequest request = new FileDownloadRequest();
        request.source = Uri.parse(this.link);
        request.destination = UpdateDownloadTask.updateFile();
        this.activity.formStore.execute("com.teldaren.android.MainActivity.DOWNLOAD_APPLICATION_UPDATE_TASK",
            new FileDownloadTask2(), new UpdateDownloadTask(this.activity), new FileDownloadRequest[] { request });
    }
}
