/*
 * Starts a new draft from a previously sent form instance in the background. It maps the instance
 * to its form key, then to the template's resource key, creates a draft against that template and
 * records the source instance as the draft's smart-fill key. Saving, the DRAFTS_CHANGED broadcast,
 * the badge refresh and error handling then follow the same path as StartDraftTask.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.teldaren.android.R;

import java.util.UUID;

public class StartDraftWithSmartFillTask extends ListenableAsyncTask {
  public StartDraftWithSmartFillTask(Context context) {
    this.context = context;
  }

  private Context context;

  private StartDraftWithSmartFillResult startDraftWithSmartFill(
      SmartFillRequest... params) {
    StartDraftWithSmartFillResult result = new StartDraftWithSmartFillResult();

    try {
      DataAccess dataAccess = DataAccess.getInstance(context);
      UUID formKey = dataAccess.getSentFormKey(params[0].formInstanceResourceKey);
      UUID formResourceKey = dataAccess.getFormResourceKey(formKey);
      // A sent form whose template resource is not on the device fails here with a localized
      // message.
      if (formResourceKey == null) {
        throw new AppException(context.getString(R.string.libf2butilities_smartfill_missingTemplateResource));
      }
      FormAttributes attributes = dataAccess.getFormAttributes(formResourceKey);
      Draft draft =
          FormDraft.createDraftEntity(context, formResourceKey, attributes.formTemplateId,
              params[0].userKey, params[0].projectKey, null);
      // Set before restoreDraft is called, so the draft passed to it already carries the source
      // instance key.
      draft.smartFillResourceKey = params[0].formInstanceResourceKey;

      FormDraft.restoreDraft(context, draft);

      // Unlike the pre-fill task, draftId is set only after restoreDraft returns, so a failed save
      // leaves it null.
      result.draftId = draft.draftKey;

      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
      broadcastManager.sendBroadcast(new Intent("com.teldaren.android.intent.action.DRAFTS_CHANGED"));

      ShortcutBadgeUpdater.updateBadge(context);
    } catch (Exception ex) {
      Log.e("StartDraftWithSmartFillTask", "Unhandled exception", ex);
      result.error = ex;
    }

    return result;
  }

  @Override
  protected Object doInBackground(Object args[]) {
    return startDraftWithSmartFill((SmartFillRequest[]) args);
  }
}
