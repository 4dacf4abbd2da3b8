package com.mimetor.sdk.classes;

/**
 * Method of Funding
 */
public enum FundingType {
    /**
     * There is no custom label here, so toString gives the constant name, for example "INVOICE".
     */
    CREDIT_CARD,
    INVOICE
}
