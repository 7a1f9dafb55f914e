/*
 * Builds the header of each kind of message. Requests and notifications get a new unique id; a
 * reply keeps the id it is given, so the asker can match it.
 */
package com.ui.super_.header;

import com.ui.messaging.type.MessageTypes;
import com.ui.protocol.envelope.header.Header;
import com.ui.protocol.envelope.header.error.ErrorCode;
import com.ui.protocol.envelope.header.error.ErrorHeader;
import com.ui.protocol.envelope.header.http.HttpMethod;
import com.ui.protocol.envelope.header.log.LogLevel;

import java.util.Map;
import java.util.UUID;

/**
 * Each method builds a Header with a type from MessageTypes and a fixed set of field keys. Field
 * values are strings, so numbers go through String.valueOf and enums through name(). The three
 * response builders share the response type and differ only in their keys, so a receiver tells
 * them apart by which key is present.
 */
public final class HeaderFactory {

    private HeaderFactory() { }

    public static Header actionHeader(String action) {
        return new Header(newId(), MessageTypes.ACTION, Map.of("action", action));
    }

    public static Header httpRequest(HttpMethod method, String route) {
        return new Header(newId(), MessageTypes.HTTP_REQUEST, Map.of("method", method.name(), "route", route));
    }

    public static Header pingRequest() {
        return new Header(newId(), MessageTypes.PING, Map.of());
    }

    /**
     * Status 200 becomes the field "status" with the value "200", which is what RpcClientTest
     * expects in a reply header.
     */
    public static Header statusResponse(String id, int status) {
        return new Header(id, MessageTypes.RESPONSE, Map.of("status", String.valueOf(status)));
    }

    /**
     * Map.of rejects null values, so a null error text throws NullPointerException here.
     */
    public static Header errorResponse(String id, String error, int status) {
        return new Header(id, MessageTypes.RESPONSE, Map.of("error", error, "status", String.valueOf(status)));
    }

    public static Header exitResponse(String id, long exitCode) {
        return new Header(id, MessageTypes.RESPONSE, Map.of("exitCode", String.valueOf(exitCode)));
    }

    /**
     * ResponseException.createErrorHeader reuses a request id; this one gets a fresh id, so it
     * stands alone as a notification.
     */
    public static ErrorHeader errorHeader(String error, ErrorCode code) {
        return new ErrorHeader(newId(), error, code);
    }

    public static Header namedValue(String itemName) {
        return new Header(newId(), MessageTypes.NAMED_VALUE, Map.of("name", itemName));
    }

    public static Header logRecord(LogLevel level, String meta) {
        return new Header(newId(), MessageTypes.LOG, Map.of("level", level.name(), "meta", meta));
    }

    /**
     * A random UUID string per call; RpcClientTest relies on three notifications getting three
     * distinct ids.
     */
    private static String newId() {
        return UUID.randomUUID().toString();
    }
}
