/*
 * Turns envelopes into JSON bytes, {"header":{...},"body":...}, and back; a byte[] body travels as
 * Base64. Any failure to encode or decode is thrown as a MessagingException.
 */
package com.ui.protocol;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ui.messaging.MessagingException;
import com.ui.protocol.envelope.Envelope;

import java.io.IOException;

public class EnvelopeCodec {

    private final ObjectMapper mapper = new ObjectMapper();

    public byte[] encode(Envelope<?> envelope) {
        try {
            return this.mapper.writeValueAsBytes(envelope);
        } catch (IOException e) {
            throw new MessagingException(e);
        }
    }

    public <T> Envelope<T> decode(byte[] bytes, Class<T> bodyType) {
        try {
            return this.mapper.readValue(bytes,
                    this.mapper.getTypeFactory().constructParametricType(Envelope.class, bodyType));
        } catch (IOException e) {
            throw new MessagingException(e);
        }
    }
}
