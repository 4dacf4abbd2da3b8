/*
 * Starts a draft from a pre-fill resource in the background. It resolves the form template the
 * pre-fill refers to, then creates a draft named after the resource and linked back to it. The
 * draft is saved by inserting the resource's .eform file, or through restoreDraft for other
 * documents. After saving it broadcasts DRAFTS_CHANGED and refreshes the badge; failures are
 * logged and returned in the result.
 */
package com.teldaren.app.common;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.teldaren.android.R;

import java.io.File;
import java.util.UUID;

public class StartDraftWithPreFillTask extends ListenableAsyncTask {
  public StartDraftWithPreFillTask(Context context) {
    this.context = context;
  }

  private Context context;

  private StartDraftWithPreFillResult startDraftWithPreFill(LoadFormParams... ldps) {
    StartDraftWithPreFillResult result = new StartDraftWithPreFillResult();

    try {
      DataAccess dataAccess = DataAccess.getInstance(context);
      Resource resource = dataAccess.getResource(ldps[0].resourceKey);
      PreFillAttributes attributes = dataAccess.getPreFillAttributes(ldps[0].resourceKey);
      // The stored template resource key is preferred; otherwise it is looked up by template id,
      // and if neither yields a key the task fails with a localized message.
      UUID formResourceKey =
          attributes.formTemplateResourceKey != null ? attributes.formTemplateResourceKey
              : dataAccess.getFormResourceKey(attributes.formTemplateId);
      if (formResourceKey == null) {
        throw new AppException(context.getString(R.string.libf2butilities_prefill_missingTemplateResource));
      }
      Draft draft =
          FormDraft.createDraftEntity(context, formResourceKey, attributes.formTemplateId,
              ldps[0].userKey, ldps[0].projectKey, resource.friendlyName);
      draft.preFillResourceKey = ldps[0].resourceKey;
      // draftId is recorded before the draft is saved, so a failure in the steps below still
      // returns it alongside the error.
      result.draftId = draft.draftKey;

      // The resource's own project key overrides the one in the params, but only when it is set.
      if (resource.projectKey != null) {
        draft.projectKey = resource.projectKey;
      }
      // A document name ending in .eform, in any case, is inserted from the resource's cargo file;
      // any other name goes through restoreDraft.
      if (resource.documentName.toLowerCase().endsWith(".eform")) {
        ResourceHandle resourceFiles = new ResourceHandle(context, ldps[0].resourceKey);
        try {
          FormDraft.insertDraft(context,
              draft,
              new File(resourceFiles.getCargoFile(), resource.documentName));
        } finally {
          // reset runs whether or not insertDraft throws.
          resourceFiles.reset();
        }
      } else {
        FormDraft.restoreDraft(context, draft);
      }

      LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
      broadcastManager.sendBroadcast(new Intent("com.teldaren.android.intent.action.DRAFTS_CHANGED"));
      ShortcutBadgeUpdater.updateBadge(context);
    } catch (Exception ex) {
      Log.e("StartDraftWithPreFillTask", "Unhandled exception", ex);
      result.error = ex;
    }

    return result;
  }

  @Override
  protected Object doInBackground(Object args[]) {
    return startDraftWithPreFill((LoadFormParams[]) args);
  }
}
