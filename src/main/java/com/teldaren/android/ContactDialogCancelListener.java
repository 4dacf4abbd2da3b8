/*
 * Forwards a click on the contact dialog's Cancel button to the fragment's cancelDialog, which
 * reports result 0 and dismisses.
 */
package com.teldaren.android;

import android.view.View;

final class ContactDialogCancelListener implements View.OnClickListener {
    final EditContactDialogFragment owner;

    ContactDialogCancelListener(EditContactDialogFragment editcontactdialogfragment)
    {
        owner = editcontactdialogfragment;
    }

    public final void onClick(View view)
    {
        owner.cancelDialog();
    }
}
