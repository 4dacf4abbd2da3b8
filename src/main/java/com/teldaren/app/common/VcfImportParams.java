/*
 * Input for ImportVcfTask: the user key passed to VCardFile.
 */
package com.teldaren.app.common;

import java.util.UUID;

public final class VcfImportParams {
  public UUID userKey;
}
