package com.mimetor.sdk.types;

/**
 * <p>Possible types of transactions.</p>
 */
public enum TransactionType {
    /**
     * getValue() returns these strings exactly as given. The two check types map to different
     * strings.
     */
    CC_SALE ("cc:sale"),
    CC_AUTH ("cc:authonly"),
    CHECK_SALE ("external:check:sale"),
    CHECK_ACH ("check:sale"),
    CASH_SALE ("cash");

    private String value;
    private TransactionType(String value) {
        this.value = value;
    }
    public final String getValue() {
        return value;
    }
}
