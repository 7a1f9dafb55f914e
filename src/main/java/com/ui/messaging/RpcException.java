/*
 * RPC failure carrying an error text and an ErrorCode; no message reaches the superclass, so
 * getMessage() returns null and callers read getErrorText().
 */
package com.ui.messaging;

import com.ui.protocol.envelope.header.error.ErrorCode;

public class RpcException extends MessagingException {

    private final String errorText;
    private final ErrorCode errorCode;

    public RpcException(String errorText, ErrorCode errorCode) {
        this.errorText = errorText;
        this.errorCode = errorCode;
    }

    public String getErrorText() {
        return this.errorText;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }
}
