/*
 * Outcome of StartDraftWithPreFillTask: the draft key or the error.
 */
package com.teldaren.app.common;

import java.util.UUID;

public final class StartDraftWithPreFillResult {
  public UUID draftId;
  public Exception error;
}
