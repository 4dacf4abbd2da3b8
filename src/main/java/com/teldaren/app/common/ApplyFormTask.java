/*
 * Writes the name from the first DraftKey into a VCardFile opened on that key, off the calling
 * thread. It returns a StringResult holding either that name or the caught exception.
 */
package com.teldaren.app.common;

import android.content.Context;

public final class ApplyFormTask extends ListenableAsyncTask {

    private Context context;

    public ApplyFormTask(Context context) {
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return processForm((DraftKey[]) params);
    }

    private StringResult processForm(DraftKey... params) {
        StringResult result = new StringResult();
        try {
            DataAccess dataAccess = DataAccess.getInstance(context);
            VCardFile vf = new VCardFile(dataAccess, params[0].key);
            vf.write(params[0].name);
            // Set only after write returns, so a failed write leaves value unset and error filled.
            result.value = params[0].name;

        } catch (Exception e) {
            result.error = e;
        }
        return result;
    }
}
