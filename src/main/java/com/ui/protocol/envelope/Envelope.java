/*
 * A message as it travels: a header that says what it is, and a typed body.
 */
package com.ui.protocol.envelope;

import com.ui.protocol.envelope.header.Header;

public record Envelope<T>(Header header, T body) {
}
