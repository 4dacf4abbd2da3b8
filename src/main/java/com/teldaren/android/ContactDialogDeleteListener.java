/*
 * Forwards a Delete button click to the fragment's deleteContact, which removes the stored
 * contact, reports result 1 and dismisses.
 */
package com.teldaren.android;

import android.view.View;

final class ContactDialogDeleteListener implements View.OnClickListener {
    final EditContactDialogFragment owner;

    ContactDialogDeleteListener(EditContactDialogFragment editcontactdialogfragment)
    {
        owner = editcontactdialogfragment;
    }

    public final void onClick(View view)
    {
        owner.deleteContact();
    }
}
