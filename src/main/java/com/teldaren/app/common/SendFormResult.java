/*
 * Outcome of sending: the caught exception, or null when sending succeeded.
 */
package com.teldaren.app.common;

public final class SendFormResult {
    public Exception error;
}
