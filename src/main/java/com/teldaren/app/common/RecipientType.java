/*
 * Recipient kinds, each with a distinct power-of-two code from 1 to 64; Envelope writes the name.
 */
package com.teldaren.app.common;

public enum RecipientType {

    UserGuid(1),
    ProjectGuid(2),
    CompanyGuid(4),
    TabletGuid(8),
    EmailAddress(16),
    All(32),
    RecipientGuid(64);

    private final int code;

    private RecipientType(int code) {

        this.code = code;
    }
}
