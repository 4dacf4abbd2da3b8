/*
 * Background task that deletes each given draft id in turn through DataAccess.deleteContact.
 */
package com.teldaren.app.common;

import android.content.Context;

import java.util.UUID;

public final class DeleteDraftsTask extends ListenableAsyncTask {
  public DeleteDraftsTask(Context context) {
    this.context = context;
  }

  private Context context;

  /**
   * The first failure stops the loop and is returned in the result, while drafts already deleted
   * stay deleted.
   */
  private DeleteDraftsResult deleteDrafts(UUID... draftIds) {
    DeleteDraftsResult result = new DeleteDraftsResult();

    try {
      DataAccess dataAccess = DataAccess.getInstance(context);

      for (UUID draftId : draftIds) {
        dataAccess.deleteContact(draftId);
      }
    } catch (Exception ex) {
      result.error = ex;
    }

    return result;
  }

  @Override
  protected Object doInBackground(Object args[]) {
    return deleteDrafts((UUID[]) args);
  }
}
