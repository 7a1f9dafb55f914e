/*
 * Signals that a request got no response, naming the request id in its message.
 */
package com.ui.messaging;

public class MissingResponseException extends RequestException {

	public MissingResponseException(String requestId) {
		super("Response missing for request - " + requestId);
	}
}
