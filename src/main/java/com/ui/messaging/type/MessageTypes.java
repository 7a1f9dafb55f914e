/*
 * Header type names. RPC requests await a reply; replies all share the response type; UCP
 * messages are one-way and nobody answers them.
 */
package com.ui.messaging.type;

import java.util.Set;

public final class MessageTypes {

    public static final String ACTION = "action";
    public static final String HTTP_REQUEST = "http-request";
    public static final String PING = "ping";
    public static final String RESPONSE = "response";
    public static final String NAMED_VALUE = "named-value";
    public static final String LOG = "log";
    public static final String ERROR = "error";

    private static final Set<String> RPC = Set.of(ACTION, HTTP_REQUEST, PING);
    private static final Set<String> UCP = Set.of(NAMED_VALUE, LOG, ERROR);

    private MessageTypes() { }

    public static boolean isRpc(String type) {
        return RPC.contains(type);
    }

    public static boolean isUcp(String type) {
        return UCP.contains(type);
    }
}
