/*
 * Takes an encoded request and returns the encoded reply, if there is one; supplied by the
 * library's caller.
 */
package com.ui.messaging.transport;

import java.util.Optional;

public interface Unwrapper {
	Optional<byte[]> decode(byte[] request);
}
