/*
 * Receipt delivery choices; toString returns the stored lowercase label, so EMAIL prints as
 * "email".
 */
package com.mimetor.sdk.classes;

public enum ReceiptDelivery {
    EMAIL("email"),
    PRINT("print"),
    BOTH("both");
    private ReceiptDelivery(String label) {
        this.label = label;
    }
    // string field to hold label
    private String label;
    @Override
    public final String toString() {
        return label;
    }
}
