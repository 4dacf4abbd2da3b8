package com.teldaren.forms.model;

/**
 * An error within the data model.
 */
public final class DataException extends Exception {
    /**
     * Creates a new instance.
     */
    public DataException() {
    }
    
    /**
     * Creates a new instance.
     *
     * @param message The exception message.
     */
    public DataException(String message) {
        super(message);
    }
    
    /**
     * Creates a new instance.
     *
     * @param message The exception message.
     * @param cause The underlying cause.
     */
    public DataException(String message, Throwable cause) {
        // Readers use this constructor to wrap NumberFormatException and similar parse failures
        // while keeping the cause.
        super(message, cause);
    }
    
    /**
     * Creates a new instance.
     *
     * @param cause The underlying cause.
     */
    public DataException(Throwable cause) {
        // With only a cause, the message becomes the cause's toString().
        super(cause);
    }
}
