/*
 * Unchecked base exception for messaging failures, built empty, with a message, or wrapping a
 * cause.
 */
package com.ui.messaging;

public class MessagingException extends RuntimeException {

    public MessagingException() { }
    public MessagingException(String message) {
        super(message);
    }

    public MessagingException(Throwable throwable) {
        super(throwable);
    }
}
