/*
 * The HTTP method of a route request.
 */
package com.ui.protocol.envelope.header.http;

public enum HttpMethod {
    GET, POST, PUT, PATCH, DELETE
}
