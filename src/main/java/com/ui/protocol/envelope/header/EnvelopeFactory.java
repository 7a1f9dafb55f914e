/*
 * Puts a header and a body together into an Envelope.
 */
package com.ui.protocol.envelope.header;

import com.ui.protocol.envelope.Envelope;

/**
 * Static helpers that pair a header with a body; ofString and ofBytes only fix the type parameter,
 * and each delegates to of, which passes the body to the record unchanged.
 */
public final class EnvelopeFactory {

    private EnvelopeFactory() { }

    public static <T> Envelope<T> of(Header header, T body) {
        return new Envelope<>(header, body);
    }

    public static Envelope<String> ofString(Header header, String body) {
        return of(header, body);
    }

    public static Envelope<byte[]> ofBytes(Header header, byte[] body) {
        return of(header, body);
    }
}
