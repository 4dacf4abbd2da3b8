/*
 * Outcome of ImportVcfTask; error is null when the scan finished.
 */
package com.teldaren.app.common;

public final class VcfImportResult {
  public Exception error;
}
