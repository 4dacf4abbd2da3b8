package com.teldaren.app.common;

import java.util.UUID;

/**
 * Parameters of StartDraftTask: the source resource, the user and the project.
 */
public final class StartDraftParams {
  public UUID resourceKey;
  public UUID userKey;
  public UUID projectKey;

  public StartDraftParams(UUID resourceKey, UUID userKey, UUID projectKey) {
    this.resourceKey = resourceKey;
    this.userKey = userKey;
    this.projectKey = projectKey;
  }
}
