/*
 * Carries encoded envelopes to the peer; supplied by the library's caller (a socket, a pipe...).
 */
package com.ui.messaging.transport;

public interface Transport {
	void send(byte[] message);
}
