/*
 * Mutable holder for one Exception, null when nothing is stored.
 */
package com.teldaren.app.common;

public final class ExceptionHolder {
  public Exception error;
}
