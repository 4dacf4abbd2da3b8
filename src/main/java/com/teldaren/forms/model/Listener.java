package com.teldaren.forms.model;

/**
 * Receives notifications about the start and end of an operation.
 */
public interface Listener
{
    /**
     * An instance of a listener with no-op implementations of its methods.
     */
    static final Listener NONE = new NoOpListener();

    /**
     * Called to indicate the start of the operation.
     */
    void onStart();

    /**
     * Called to indicate the end of the operation.
     */
    void onEnd();
}
