/*
 * Dialog button handler holding a recipient list fixed when it is built. Any click passes that
 * list to EditDraftActivity.sendWithRecipients, whichever button was pressed.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import java.util.ArrayList;

final class EditDraftListListener implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;
    final ArrayList list;

    EditDraftListListener(EditDraftActivity editdraftactivity, ArrayList arraylist)
    {
        activity = editdraftactivity;
        list = arraylist;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.sendWithRecipients(list);
    }
}
