package com.teldaren.forms.model;

import java.io.Serializable;

/**
 * Represents a set of application settings.
 */
public final class AppSettings implements Serializable {

    /**
     * The title of the document. Undefined if <b>null</b>.
     */
    public String title;

    /**
     * The subtitle of the document. Undefined if <b>null</b>.
     */
    public String subtitle;

    /**
     * The notes about the document. Undefined if <b>null</b>.
     */
    public String notes;

    /**
     * The source of the document. Undefined if <b>null</b>.
     */
    public String source;

    /**
     * The version of the document.
     */
    public int version = FormEventType2.DEFAULT_VERSION;
}
