package com.teldaren.app.common;

import android.content.Context;
import android.util.Log;

/**
 * Loads the recipients a form may be sent to from the local database: the project's recipients,
 * the keys of the form's mandatory recipients and the user's address-book contacts.
 */
public class GetAvailableRecipientsTask extends ListenableAsyncTask
{
    private Context context;

    public GetAvailableRecipientsTask(Context context) {
        this.context = context;
    }

    private RecipientsResult loadRecipients(RecipientQuery query) {
        final RecipientsResult result = new RecipientsResult();
        try {
            DataAccess access = DataAccess.getInstance(this.context);
            result.recipients = access.getRecipientsForProject(query.pageId);
            result.ccRecipients = access.getRecipientKeys(query.formId);
            result.bccRecipients = access.getContactsForUser(query.form.getUserKey());
        } catch (Exception ex) {
            Log.e("GetAvailableRecipientsTask", "Unhandled exception", ex);
            result.error = ex;
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] queries) {
        return this.loadRecipients(((RecipientQuery[]) queries)[0]);
    }
}
