package com.teldaren.android;

import android.content.DialogInterface;

final class EditContactCancelListener implements DialogInterface.OnClickListener {
    final EditContactActivity activity;

    EditContactCancelListener(EditContactActivity editcontactactivity)
    {
        activity = editcontactactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // 0 is RESULT_CANCELED.
        activity.setResult(0);
        activity.finish();
    }
}
