/*
 * Input for saving a form as a PDF: the form to render and the requested target file.
 */
package com.teldaren.app.common;

import java.io.File;

public final class SaveFormParams {
    public SentForm form;
    public File file;
}
