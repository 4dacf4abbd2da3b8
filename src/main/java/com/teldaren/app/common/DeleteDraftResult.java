package com.teldaren.app.common;

/**
 * <p>Encapsulates the result of deleting drafts.</p>
 *
 */
public final class DeleteDraftResult
{
    /**
     * Exception that occurred while deleting, if applicable.
     */
    public Exception exception;
}
