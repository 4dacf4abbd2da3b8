package com.mimetor.sdk.errors;

import java.io.IOException;

/**
 * Standard exception produced by SDK.
 */
public final class SdkException extends IOException {

    /**
     * Extends IOException, so callers that catch IOException also catch SDK errors.
     */
    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }

}
