/*
 * Asking synchronously: SyncRpcClient gets each reply from an Unwrapper lambda in the same call.
 */
package com.ui.messaging;

import com.ui.messaging.type.MessageTypes;
import com.ui.protocol.EnvelopeCodec;
import com.ui.protocol.envelope.header.EnvelopeFactory;
import com.ui.protocol.envelope.header.Header;
import com.ui.protocol.envelope.header.log.LogLevel;
import com.ui.super_.header.HeaderFactory;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Builds SyncRpcClients over a fake Unwrapper that decodes each outgoing envelope and records its
 * header in asked. The fake answers only RPC types, with a status 200 reply whose body has "!"
 * appended. The reply takes the request's own id unless a replyId is given, which lets one test
 * break the id check.
 */
class SyncRpcClientTest {

    private final EnvelopeCodec codec = new EnvelopeCodec();
    private final List<Header> asked = new ArrayList<>();

    private SyncRpcClient clientAnsweringWith(String replyId) {
        return new SyncRpcClient(bytes -> {
            final var request = this.codec.decode(bytes, String.class);
            this.asked.add(request.header());
            if (!MessageTypes.isRpc(request.header().type())) {
                return Optional.empty();
            }
            // With replyId "other", a request with id X gets a reply with id "other", and
            // validation then fails with ID_MISMATCH.
            final var id = replyId == null ? request.header().id() : replyId;
            return Optional.of(this.codec.encode(EnvelopeFactory.ofString(HeaderFactory.statusResponse(id, 200), request.body() + "!")));
        }, this.codec);
    }

    @Test
    void returnsACompletedFutureWithTheReply() {
        final var reply = clientAnsweringWith(null).sendStringRequest("greet", "hi", String.class);

        // isDone right after the call shows the future is already complete when it is returned.
        assertTrue(reply.isDone());
        assertEquals("hi!", reply.join().body());
        assertEquals(this.asked.get(0).id(), reply.join().header().id());
    }

    @Test
    void replyWithAnotherIdIsRejectedAndReported() {
        assertThrows(RequestException.class, () -> clientAnsweringWith("other").sendStringRequest("greet", "hi", String.class));

        // The second header the fake recorded is the error the client sent back through the same
        // Unwrapper. The fake answers that one-way message with empty, and the error carries the
        // request's id.
        final var error = this.asked.get(1);
        assertEquals(MessageTypes.ERROR, error.type());
        assertEquals(this.asked.get(0).id(), error.id());
        assertEquals("ID_MISMATCH", error.fields().get("code"));
    }

    @Test
    void noReplyFailsOnlyARequest() {
        final var silent = new SyncRpcClient(bytes -> Optional.empty(), this.codec);

        // A request with no reply throws MissingResponseException directly. A log record is
        // one-way, so it waits for nothing, and sendRequest returns null.
        assertThrows(MissingResponseException.class, () -> silent.sendStringRequest("greet", "hi", String.class));
        assertNull(silent.sendRequest(EnvelopeFactory.ofString(HeaderFactory.logRecord(LogLevel.INFO, ""), "x"), Void.class));
    }
}
