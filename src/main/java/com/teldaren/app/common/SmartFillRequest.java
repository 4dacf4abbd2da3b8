package com.teldaren.app.common;

import java.util.UUID;

/**
 * Parameters of StartDraftWithSmartFillTask: the sent form's resource, the user and the project.
 */
public final class SmartFillRequest {
  public UUID formInstanceResourceKey;
  public UUID userKey;
  public UUID projectKey;

  public SmartFillRequest(UUID formInstanceResourceKey, UUID userKey, UUID projectKey) {
    this.formInstanceResourceKey = formInstanceResourceKey;
    this.userKey = userKey;
    this.projectKey = projectKey;
  }
}
