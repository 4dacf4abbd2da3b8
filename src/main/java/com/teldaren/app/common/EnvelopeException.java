/*
 * Checked exception thrown by Envelope, carrying either a message or the wrapped I/O, XML or
 * cipher failure.
 */
package com.teldaren.app.common;

public final class EnvelopeException extends Exception {

    public EnvelopeException() {

    }

    public EnvelopeException(String failureMessage) {

        super(failureMessage);
    }

    public EnvelopeException(Throwable cause) {

        super(cause);
    }
}
