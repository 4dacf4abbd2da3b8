/*
 * One routing hop with a type and a millisecond timestamp, which Envelope reads directly and
 * converts to ticks when writing.
 */
package com.teldaren.app.common;

public final class Route {

    final Envelope envelope;
    private RouteType type = RouteType.Client;
    Long timestamp;

    public Route(Envelope envelope, RouteType type, long timestamp) {

        this.envelope = envelope;
        this.type = type;
        this.timestamp = timestamp;
    }

    public final RouteType getType() {

        return type;
    }
}
