/*
 * Handles the No button of the alert that the fragment shows on the back key by calling
 * cancelDialog, so typed edits are dropped and result 0 is reported.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class ContactDialogNegativeListener implements DialogInterface.OnClickListener {
    final EditContactDialogFragment owner;

    ContactDialogNegativeListener(EditContactDialogFragment editcontactdialogfragment)
    {
        owner = editcontactdialogfragment;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.cancelDialog();
    }
}
