package com.teldaren.app.common;

/**
 * Route hop kinds; Envelope writes the constant's name as the Type attribute.
 */
public enum RouteType {

    Client,
    DataSync,
    Server
}
