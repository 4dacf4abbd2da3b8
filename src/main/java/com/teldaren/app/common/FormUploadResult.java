/*
 * Outcome of FormUploadTask: the error, plus the service error code as message.
 */
package com.teldaren.app.common;

public final class FormUploadResult {
  public String message;
  public Exception error;
}
