/*
 * Outcome of DeleteDraftsTask; error stays null when no deletion threw.
 */
package com.teldaren.app.common;

public final class DeleteDraftsResult {
  public Exception error;
}
