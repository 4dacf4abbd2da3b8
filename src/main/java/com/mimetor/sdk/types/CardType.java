package com.mimetor.sdk.types;

/**
 * <p>An enumeration of common credit card brands.
 * Initialize with a card name string and a short code.</p>
 */
public enum CardType {
    /**
     * Each constant pairs a display name with a short code. Codes are not all one letter: DISCOVER
     * uses "DS".
     */
    VISA ("Visa", "V"),
    MASTERCARD ("MasterCard", "M"),
    AMEX ("American Express", "A"),
    DISCOVER ("Discover", "DS"),
    DINERS ("Diners Club", "D"),
    ENROUTE ("enRoute", "E"),
    JCB ("JCB", "J"),
    UNKNOWN ("Unknown", "U");

    private String displayName;

    private String code;

    private CardType(String displayName, String code) {
        this.displayName = displayName;
        this.code = code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
