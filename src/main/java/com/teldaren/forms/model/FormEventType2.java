package com.teldaren.forms.model;

/**
 * Status values of a payment's transaction result ({@link AppSettings#version}).
 */
public final class FormEventType2 {
    /** No status set yet. */
    public static final int DEFAULT_VERSION = 0;
    /** The payment was approved. */
    public static final int SUCCESS = 1;
    /** The payment was refused or failed. */
    public static final int FAILURE = 2;
    /** The payment gateway sent no answer. */
    public static final int NO_RESPONSE = 3;

    private FormEventType2() {
    }
}
