/*
 * Checks a reply against the request it answers: the same id, and the response type.
 */
package com.ui.messaging.validation;

import com.ui.messaging.type.MessageTypes;
import com.ui.protocol.envelope.header.Header;
import com.ui.protocol.envelope.header.error.ErrorCode;

/**
 * Holds one request header and one reply header and compares them when validate is called,
 * throwing ResponseException for the first rule that fails and returning normally otherwise.
 */
public class ResponseValidator {

    private final Header request;
    private final Header response;

    public ResponseValidator(Header request, Header response) {
        this.request = request;
        this.response = response;
    }

    public void validate() {
        // The id is checked first, so a reply that has a foreign id and also a wrong type is
        // reported as ID_MISMATCH.
        if (!this.request.id().equals(this.response.id())) {
            throw new ResponseException("Reply id " + this.response.id() + " is not request id " + this.request.id(),
                    ErrorCode.ID_MISMATCH);
        }
        // A request echoed back keeps its own id and passes the id check, but its type is still,
        // say, action, so it fails here with NOT_A_RESPONSE.
        if (!MessageTypes.RESPONSE.equals(this.response.type())) {
            throw new ResponseException("Reply type " + this.response.type() + " is not a response",
                    ErrorCode.NOT_A_RESPONSE);
        }
    }
}
