/*
 * Handles the Yes button of the alert that the fragment shows on the back key by calling
 * saveContact, which validates the e-mail before adding or updating the contact.
 */
package com.teldaren.android;

import android.content.DialogInterface;

final class ContactDialogPositiveListener implements DialogInterface.OnClickListener {
    final EditContactDialogFragment owner;

    ContactDialogPositiveListener(EditContactDialogFragment editcontactdialogfragment)
    {
        owner = editcontactdialogfragment;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        owner.saveContact();
    }
}
