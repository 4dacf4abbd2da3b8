/*
 * Creates a draft for a form resource in the background and passes it to FormDraft.restoreDraft.
 * On success it broadcasts DRAFTS_CHANGED locally, refreshes the launcher badge and returns the
 * draft key. Any exception is logged and returned in the result instead.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public class StartDraftTask extends ListenableAsyncTask {
  public StartDraftTask(Context context) {
    this.context = context;
  }

  private Context context;

  private StartDraftResult startDraft(StartDraftParams... params) {
    StartDraftResult result = new StartDraftResult();

    try {
      DataAccess dataAccess = DataAccess.getInstance(context);
      // Only params[0] is used; the template id comes from the resource's stored form attributes.
      FormAttributes attributes = dataAccess.getFormAttributes(params[0].resourceKey);
      Draft draft =
          FormDraft.createDraftEntity(context, params[0].resourceKey, attributes.formTemplateId,
              params[0].userKey, params[0].projectKey, null);
      FormDraft.restoreDraft(context, draft);
      // The key is set only after restoreDraft returns, so a failure leaves draftId null.
      result.draftId = draft.draftKey;

      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
      broadcastManager.sendBroadcast(new Intent("com.teldaren.android.intent.action.DRAFTS_CHANGED"));
      ShortcutBadgeUpdater.updateBadge(context);
    } catch (Exception ex) {
      Log.e("StartDraftTask", "Unhandled exception", ex);
      result.error = ex;
    }

    return result;
  }

  @Override
  protected Object doInBackground(Object args[]) {
    return startDraft((StartDraftParams[]) args);
  }
}
