package com.teldaren.app.common;

import java.util.UUID;

/**
 * Parameters of StartDraftWithPreFillTask: the source resource, the user and the project.
 */
public final class LoadFormParams {
  public UUID resourceKey;
  public UUID userKey;
  public UUID projectKey;

  public LoadFormParams(UUID resourceKey, UUID userKey, UUID projectKey) {
    this.resourceKey = resourceKey;
    this.userKey = userKey;
    this.projectKey = projectKey;
  }
}
