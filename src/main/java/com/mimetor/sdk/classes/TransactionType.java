package com.mimetor.sdk.classes;

/**
 * Types of Transaction Requests Processed
 */
public enum TransactionType {
    CC_SALE("Sale"),
    CC_AUTH("AuthOnly"),
    CC_CREDIT("Credit"),
    CHECK_SALE("Check"),
    CHECK_CREDIT("CheckCredit");
    /**
     * Each constant stores a fixed label; for example, CHECK_SALE holds "Check".
     */
    private TransactionType(String label) {
        this.label = label;
    }
    // string field to hold label
    private String label;
}
