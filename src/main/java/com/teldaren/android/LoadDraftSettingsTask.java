/*
 * Reads the optional draft and the editor settings through DataAccess in the background, returning
 * a new DraftSettings as the task result. Any exception is logged and stored in error instead of
 * being thrown, so the result is never null.
 */
package com.teldaren.android;

import android.content.Context;
import android.util.Log;

import com.teldaren.app.common.DataAccess;
import com.teldaren.app.common.FormDraft;
import com.teldaren.app.common.ListenableAsyncTask;

import java.util.UUID;

class LoadDraftSettingsTask extends ListenableAsyncTask {

    public LoadDraftSettingsTask(final Context inContext) {
        this.context = inContext;
    }

    private DraftSettings loadSettings(final UUID... draftIds) {
        final DraftSettings settings = new DraftSettings((byte) 0);

        try {
            final DataAccess access = DataAccess.getInstance(context);

            // The draft is opened only for exactly one non-null id. No ids, two ids or a single
            // null id all leave draft null.
            if (draftIds != null && draftIds.length == 1 && draftIds[0] != null) {
                settings.draft = FormDraft.openDraft(context, draftIds[0]);
            }

            // A missing setting comes back as null and defaults to true. PromptForDraftCreation
            // below follows the same rule.
            Boolean setting = access.getBooleanSetting("PromptBeforeImmediateFormSend");

            if (setting != null) {
                settings.promptBeforeSend = setting.booleanValue();
            }
            else {
                settings.promptBeforeSend = true;
            }

            setting = access.getBooleanSetting("PromptForDraftCreation");

            if (setting != null) {
                settings.promptForDraftCreation = setting.booleanValue();
            }
            else {
                settings.promptForDraftCreation = true;
            }

            settings.imageCompressionQuality = access.getIntegerSettingValue("ImageCompressionQuality");
            settings.draftSyncEnabled = access.isSettingTrue("EnableDraftSync");
            settings.penOptions = access.getDefaultPenOptions();
            settings.formState = access.getCurrentUser();
        }
        catch(Exception e) {
            Log.e("EditDraftActivity", "Unhandled exception", e);
            settings.error = e;
        }
        return settings;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The params array must have the runtime type UUID[]. A plain Object[] holding UUIDs still
        // fails this cast.
        return loadSettings((UUID[])params);
    }

    private Context context;
}
