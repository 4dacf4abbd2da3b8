/*
 * Dialog button handler that calls EditContactActivity.saveContactAndFinish, whichever button
 * index the click reports.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class EditContactSaveListener implements DialogInterface.OnClickListener {
    final EditContactActivity activity;

    EditContactSaveListener(EditContactActivity editcontactactivity)
    {
        activity = editcontactactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.saveContactAndFinish();
    }
}
