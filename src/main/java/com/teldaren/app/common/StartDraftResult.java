/*
 * Outcome of StartDraftTask: the new draft key or the error.
 */
package com.teldaren.app.common;

import java.util.UUID;

public final class StartDraftResult {
  public UUID draftId;
  public Exception error;
}
