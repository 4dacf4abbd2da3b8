/*
 * Saves the activity's draft when the dialog button is clicked, and finishes the activity only
 * after the save succeeds. If saveDraft throws IOException or DataException, the activity stays
 * open and the exception's message is shown through showError.
 */
package com.teldaren.android;

import android.content.DialogInterface;

import com.teldaren.forms.model.DataException;

import java.io.IOException;

final class EditDraftSaveListener implements DialogInterface.OnClickListener {
    final EditDraftActivity activity;

    EditDraftSaveListener(EditDraftActivity editdraftactivity)
    {
        activity = editdraftactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        try {
            activity.draft.saveDraft();
            activity.finish();
        }
        catch(IOException ioexception)
        {
            activity.showError(ioexception.getMessage());
        }
        catch(DataException dataexception)
        {
            activity.showError(dataexception.getMessage());
        }
    }
}
