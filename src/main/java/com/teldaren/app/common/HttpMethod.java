/*
 * The request methods HttpRequest.load accepts; its method string must match a constant name
 * exactly.
 */
package com.teldaren.app.common;

enum HttpMethod {
    GET,
    PUT,
    POST,
    DELETE
}
