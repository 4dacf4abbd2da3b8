/*
 * Forwards a Save button click to the fragment's saveContact; the dialog stays open if validation
 * or storage fails.
 */
package com.teldaren.android;

import android.view.View;

final class ContactDialogSaveListener implements View.OnClickListener {
    final EditContactDialogFragment owner;

    ContactDialogSaveListener(EditContactDialogFragment editcontactdialogfragment)
    {
        owner = editcontactdialogfragment;
    }

    public final void onClick(View view)
    {
        owner.saveContact();
    }
}
