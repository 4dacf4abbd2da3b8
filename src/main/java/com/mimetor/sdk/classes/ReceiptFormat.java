/*
 * Receipt format choices; toString returns the stored lowercase label, so TEXT prints as "text".
 */
package com.mimetor.sdk.classes;

public enum ReceiptFormat {
    HTML("html"),
    TEXT("text"),
    BOTH("both");
    private ReceiptFormat(String label) {
        this.label = label;
    }
    // string field to hold label
    private String label;
    @Override
    public final String toString() {
        return label;
    }
}
