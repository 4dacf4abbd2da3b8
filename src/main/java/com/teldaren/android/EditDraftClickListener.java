/*
 * Handles a dialog button by opening `EditDraftActivity` for the draft named in the broadcast
 * intent held here. The receiver's contact selection is carried along in the same start intent.
 */
package com.teldaren.android;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.UUID;

final class EditDraftClickListener implements android.content.DialogInterface.OnClickListener {
    final CommonLocalBroadcastReceiver receiver;
    final Intent intent;

    EditDraftClickListener(CommonLocalBroadcastReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Edit draft
        Intent startIntent = new Intent(receiver.activity, EditDraftActivity.class);
        // The receiver's contact selection is written into the start intent, so the editor
        // receives the same recipients.
        receiver.contactSelection.writeToIntent(startIntent);
        // The draft key is read from the send task's extra and stored again as "draftId"; an
        // absent extra yields null, and an extra of another type throws `ClassCastException`.
        startIntent.putExtra("draftId", (UUID) intent.getSerializableExtra("com.teldaren.app.common.SendFormTask.KEY_DRAFT_KEY"));
        receiver.activity.startActivity(startIntent);
    }
}
