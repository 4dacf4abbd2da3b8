/*
 * Mutable box holding one exception in a public field, null until set.
 */
package com.teldaren.app.common;

@SuppressWarnings("WeakerAccess")
public final class ErrorHolder {
    public Exception error;
}
