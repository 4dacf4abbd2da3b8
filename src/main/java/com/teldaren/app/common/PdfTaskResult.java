/*
 * Outcome of PDF rendering: short path on success, the render flag, or the caught exception.
 */
package com.teldaren.app.common;

public final class PdfTaskResult {
    public String path;
    public boolean success;
    public Exception error;
}
