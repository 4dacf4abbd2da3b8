/*
 * Dialog button handler that sets RESULT_CANCELED before calling finish, so the activity that
 * started EditContactActivity receives a cancellation once it closes.
 */
package com.teldaren.android;

import android.app.Activity;
import android.content.DialogInterface;

final class EditContactCancelListener implements DialogInterface.OnClickListener {
    final EditContactActivity activity;

    EditContactCancelListener(EditContactActivity editcontactactivity)
    {
        activity = editcontactactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
