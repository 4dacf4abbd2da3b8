/*
 * Plain holder filled by LoadDraftSettingsTask and read by ApplyDraftSettingsTask. When error is
 * non-null, the other fields may be only partly set.
 */
package com.teldaren.android;

import com.teldaren.app.common.FormDraft;
import com.teldaren.app.common.User;
import com.teldaren.forms.view.PenOptions;

final class DraftSettings {
    private DraftSettings() {}

    DraftSettings(byte unused) {
        this();
    }

    public PenOptions penOptions;
    public boolean promptBeforeSend;
    public boolean promptForDraftCreation;
    public boolean draftSyncEnabled;
    public FormDraft draft;
    public Integer imageCompressionQuality;
    public User formState;
    public Exception error;
}
