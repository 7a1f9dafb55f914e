/*
 * A request failed: its reply was missing or refused.
 */
package com.ui.messaging;

public class RequestException extends MessagingException {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(Throwable throwable) {
        super(throwable);
    }
}
