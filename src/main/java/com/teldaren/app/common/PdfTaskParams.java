/*
 * Input for the PDF task: the stored resource whose key is opened and rendered.
 */
package com.teldaren.app.common;

public final class PdfTaskParams {
    public Resource draft;
}
