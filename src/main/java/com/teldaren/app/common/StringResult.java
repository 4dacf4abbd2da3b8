/*
 * Holder for a string value or the error that prevented it.
 */
package com.teldaren.app.common;

public final class StringResult {
  public String value;
  public Exception error;
}
