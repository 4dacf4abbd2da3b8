/*
 * Read-only recipient entry whose type and target string Envelope writes as a Recipient element's
 * Type and To.
 */
package com.teldaren.app.common;

public final class Recipient2 {

    final Envelope envelope;
    /**
     * The initializer is always replaced by the constructor argument.
     */
    private RecipientType type = RecipientType.UserGuid;
    private String to;

    public Recipient2(Envelope envelope, RecipientType type, String to) {

        this.envelope = envelope;
        this.type = type;
        this.to = to;
    }

    public final RecipientType getType() {

        return type;
    }

    public final String getTo() {

        return to;
    }
}
