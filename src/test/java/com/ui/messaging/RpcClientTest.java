/*
 * Two RpcClients back to back, as the README example joins them: they ask, reply, notify, receive
 * and reject a bad reply, with the dispatcher and codec rules beneath.
 */
package com.ui.messaging;

import com.ui.messaging.type.MessageTypes;
import com.ui.protocol.EnvelopeCodec;
import com.ui.protocol.envelope.Envelope;
import com.ui.protocol.envelope.header.Header;
import com.ui.protocol.envelope.header.error.ErrorCode;
import com.ui.protocol.envelope.header.http.HttpMethod;
import com.ui.protocol.envelope.header.log.LogLevel;
import com.ui.super_.dispatch.MessageDispatcher;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Wires a client and a peer RpcClient into each other's dispatchers, so a send on one side runs
 * the other side's subscribers before the call returns, and the tests read futures with getNow
 * instead of waiting. The peer records every message it receives in received. The client's
 * dispatcher counts subscribe calls minus unsubscribe calls, so each test can assert that no reply
 * subscription is left behind.
 */
class RpcClientTest {

    /**
     * A record body, to show that a structured body survives the JSON round trip in both
     * directions.
     */
    record Point(int x, int y) { }

    private final EnvelopeCodec codec = new EnvelopeCodec();
    /**
     * Net count of subscriptions on the client's dispatcher. Zero after a request means the client
     * removed whatever it had subscribed while waiting for the reply.
     */
    private int liveSubscriptions;
    /**
     * Overrides both methods to keep liveSubscriptions up to date and then delegates, so routing
     * behaves exactly as in a plain MessageDispatcher.
     */
    private final MessageDispatcher dispatcher = new MessageDispatcher(this.codec) {
        @Override
        public void subscribe(Predicate<Header> predicate, Consumer<byte[]> consumer) {
            liveSubscriptions++;
            super.subscribe(predicate, consumer);
        }

        @Override
        public void unsubscribe(Predicate<Header> predicate) {
            liveSubscriptions--;
            super.unsubscribe(predicate);
        }
    };
    private final MessageDispatcher peerDispatcher = new MessageDispatcher(this.codec);
    /**
     * The client's transport is the peer's dispatch and the peer's transport is the client's
     * dispatch, so each send is delivered at once to the other side.
     */
    private final RpcClient client = new RpcClient(this.peerDispatcher::dispatch, this.codec, this.dispatcher);
    private final RpcClient peer = new RpcClient(this.dispatcher::dispatch, this.codec, this.peerDispatcher);
    private final List<Envelope<Object>> received = new ArrayList<>();

    RpcClientTest() {
        // The predicate accepts every header, so requests, replies and notifications are all
        // logged. An Object body type lets Jackson decode strings, Base64 text and JSON objects
        // without knowing their type.
        this.peer.subscribeFiltered(header -> true, this.received::add, Object.class);
    }

    @Test
    void askCompletesWithThePeersTypedReply() {
        // Echo handler that answers each RPC request with status 200 and the request's own body.
        // Re-encoding that Object body gives the same JSON, so the client can still read it as a
        // String, as byte[] ("AQI=" for {1, 2}) or as a Point.
        this.peer.subscribeFiltered(header -> MessageTypes.isRpc(header.type()),
                request -> this.peer.sendStatusBody(request.header().id(), 200, request.body()), Object.class);

        // getNow(null) returns null while a future is pending; a non-null result here shows that
        // the echo ran inside the send call.
        final var text = this.client.sendStringRequest("echo", "hi", String.class).getNow(null);
        final var bytes = this.client.sendRouteBytesRequest(HttpMethod.PUT, "/echo", new byte[] {1, 2}, byte[].class).getNow(null);
        final var point = this.client.sendBodyRequest("echo", new Point(1, 2), Point.class).getNow(null);

        assertEquals("hi", text.body());
        assertArrayEquals(new byte[] {1, 2}, bytes.body());
        assertEquals(new Point(1, 2), point.body());
        assertEquals(Map.of("status", "200"), point.header().fields());
        // The ids the peer received match the reply ids in sending order, so each reply kept its
        // request's id.
        assertEquals(List.of(text.header().id(), bytes.header().id(), point.header().id()),
                this.received.stream().map(request -> request.header().id()).toList());
        assertEquals(Map.of("method", "PUT", "route", "/echo"), this.received.get(1).header().fields());
        assertEquals(0, this.liveSubscriptions);
    }

    @Test
    void repliesKeepTheRequestIdAndAwaitNothing() {
        // These reply methods use the id as given; no request with id req-1 exists, and nothing
        // waits for the reply.
        this.client.sendStatusString("req-1", 201, "done");
        this.client.sendErrorWithBytes("req-2", "broke", 500, new byte[] {7});
        this.client.sendExitCodeBytes("req-3", 3, new byte[0]);

        assertEquals(List.of("req-1", "req-2", "req-3"), this.received.stream().map(reply -> reply.header().id()).toList());
        assertTrue(this.received.stream().allMatch(reply -> reply.header().type().equals(MessageTypes.RESPONSE)));
        assertEquals(Map.of("error", "broke", "status", "500"), this.received.get(1).header().fields());
        // The byte 7 is 00000111; split into 000001 and 110000 it gives "Bw", padded with ==.
        // Decoded as Object, the body stays that text.
        assertEquals("Bw==", this.received.get(1).body());
        assertEquals(0, this.liveSubscriptions);
    }

    @Test
    void notificationsAreOneWay() {
        this.client.sendErrorText("boom", ErrorCode.NOT_A_RESPONSE);
        this.client.sendNamedStringRequest("speed", "12");
        this.client.sendLog(LogLevel.WARN, "disk", "almost full");

        assertEquals(List.of(MessageTypes.ERROR, MessageTypes.NAMED_VALUE, MessageTypes.LOG),
                this.received.stream().map(message -> message.header().type()).toList());
        assertEquals(Map.of("error", "boom", "code", "NOT_A_RESPONSE"), this.received.get(0).header().fields());
        assertEquals(Map.of("level", "WARN", "meta", "disk"), this.received.get(2).header().fields());
        // Each notification got its own new id.
        assertEquals(3, this.received.stream().map(message -> message.header().id()).distinct().count());
        assertEquals(0, this.liveSubscriptions);
    }

    @Test
    void subscribeGetsOneWayMessagesUntilUnsubscribed() {
        final var plain = new ArrayList<Envelope<String>>();
        final var filtered = new ArrayList<Envelope<String>>();
        Predicate<Header> replies = header -> MessageTypes.RESPONSE.equals(header.type());
        this.client.subscribe(plain::add, String.class);
        this.client.subscribeFiltered(replies, filtered::add, String.class);

        // An empty meta is accepted. The log reaches plain but the replies do not, so subscribe
        // without a predicate receives only one-way messages.
        this.peer.sendLog(LogLevel.INFO, "", "up");
        this.peer.sendStatusString("req-1", 200, "ok");
        // The same lambda instance is passed back, and unsubscribe takes it out. Afterwards req-2
        // reaches neither list.
        this.client.unsubscribe(replies);
        this.peer.sendStatusString("req-2", 200, "late");

        assertEquals(List.of("up"), plain.stream().map(Envelope::body).toList());
        assertEquals(List.of("ok"), filtered.stream().map(Envelope::body).toList());
    }

    @Test
    void echoedRequestIsRejectedAndReportedToThePeer() {
        // Bounces every RPC request the peer receives back into the client's dispatcher. The
        // client's wait for a reply then sees its own request, which has the right id but the
        // wrong type.
        this.peerDispatcher.subscribe(header -> MessageTypes.isRpc(header.type()), this.dispatcher::dispatch);

        final var future = this.client.sendStringRequest("echo", "hi", String.class);

        // The rejection completes the future exceptionally, so getNow throws CompletionException
        // with the RequestException as its cause.
        final var failure = assertThrows(CompletionException.class, () -> future.getNow(null));
        assertInstanceOf(RequestException.class, failure.getCause());
        // received holds the echoed request first and then the error the client sent back; that
        // error carries the request's id, not a new one.
        final var error = this.received.get(1).header();
        assertEquals(MessageTypes.ERROR, error.type());
        assertEquals(this.received.get(0).header().id(), error.id());
        assertEquals(ErrorCode.NOT_A_RESPONSE.name(), error.fields().get("code"));
        assertEquals(0, this.liveSubscriptions);
    }

    @Test
    void codecFailureThrowsBeforeAnythingIsSent() {
        // A bare Object has no properties, so Jackson refuses to serialize it. The request fails
        // before anything is sent.
        assertThrows(MessagingException.class, () -> this.client.sendBodyRequest("echo", new Object(), String.class));
        // Text that is not JSON fails while dispatch decodes the header, before any subscriber
        // runs.
        assertThrows(MessagingException.class, () -> this.peerDispatcher.dispatch("not an envelope".getBytes()));
        assertEquals(0, this.liveSubscriptions);
        assertTrue(this.received.isEmpty());
    }

    @Test
    void failedSendLeavesNoResponseSubscription() {
        // A transport that throws like a closed link, sharing the counting dispatcher.
        final var closed = new RpcClient(message -> { throw new IllegalStateException("closed"); }, this.codec, this.dispatcher);

        assertThrows(IllegalStateException.class, () -> closed.sendStringRequest("echo", "hi", String.class));
        // Zero here shows the failed send left no reply subscription on the dispatcher.
        assertEquals(0, this.liveSubscriptions);
    }

    @Test
    void subscriptionMayRemoveItselfDuringDispatch() {
        final var calls = new ArrayList<String>();
        Predicate<Header> once = header -> true;
        // This consumer unsubscribes itself while dispatch is looping. The CopyOnWriteArrayList
        // iterator works on a snapshot, so the loop goes on and the next subscriber still runs for
        // the first message.
        this.peerDispatcher.subscribe(once, bytes -> {
            calls.add("once");
            this.peerDispatcher.unsubscribe(once);
        });
        this.peerDispatcher.subscribe(header -> true, bytes -> calls.add("always"));

        this.client.sendLog(LogLevel.DEBUG, "", "first");
        this.client.sendLog(LogLevel.DEBUG, "", "second");

        // once runs for the first log only, and always runs for both logs.
        assertEquals(List.of("once", "always", "always"), calls);
        assertEquals(2, this.received.size());
    }
}
