/*
 * Header of an error notification: the error text and its code travel in the fields.
 */
package com.ui.protocol.envelope.header.error;

import com.ui.messaging.type.MessageTypes;
import com.ui.protocol.envelope.header.Header;

import java.util.Map;

public class ErrorHeader extends Header {

    public ErrorHeader(String id, String error, ErrorCode code) {
        super(id, MessageTypes.ERROR, Map.of("error", error, "code", code.name()));
    }
}
