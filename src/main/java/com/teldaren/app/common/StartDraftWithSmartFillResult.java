/*
 * Outcome of StartDraftWithSmartFillTask: the draft key or the error.
 */
package com.teldaren.app.common;

import java.util.UUID;

public final class StartDraftWithSmartFillResult {
  public UUID draftId;
  public Exception error;
}
