/*
 * Checked exception that carries only a message, with no wrapped cause.
 */
package com.teldaren.app.common;

@SuppressWarnings("WeakerAccess")
public final class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
