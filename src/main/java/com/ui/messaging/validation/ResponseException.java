/*
 * A reply broke a rule of ResponseValidator; it becomes the error header sent back to the peer.
 */
package com.ui.messaging.validation;

import com.ui.messaging.RpcException;
import com.ui.protocol.envelope.header.error.ErrorCode;
import com.ui.protocol.envelope.header.error.ErrorHeader;

public class ResponseException extends RpcException {

    public ResponseException(String errorText, ErrorCode errorCode) {
        super(errorText, errorCode);
    }

    public ErrorHeader createErrorHeader(String id) {
        return new ErrorHeader(id, getErrorText(), getErrorCode());
    }
}
