/*
 * Sends encoded envelopes over a Transport and routes incoming messages through a shared
 * MessageDispatcher, which both plain subscriptions and pending RPC calls register with. For an
 * RPC request, sendRequest first registers a one-shot matcher on the request id and then sends.
 * The raw response completes a future, which is converted to a typed envelope and then removes its
 * own subscription. Other subscriptions decode each matching buffer with the same EnvelopeCodec
 * before handing it to the consumer.
 */
package com.ui.messaging;

import com.ui.protocol.EnvelopeCodec;
import com.ui.protocol.envelope.Envelope;
import com.ui.protocol.envelope.header.Header;
import com.ui.super_.dispatch.MessageDispatcher;
import com.ui.messaging.transport.Transport;
import com.ui.messaging.type.MessageTypes;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Implementation of MessageSubscriber that allows both RPC and UCP messages
 */
public class RpcClient implements MessageSubscriber {

    private final Transport transport;
    //encoding / decoding
    private final EnvelopeCodec mapper;
    /**
     * observer for matching responses
     */
    private final MessageDispatcher observer;

    public RpcClient(Transport transport, EnvelopeCodec mapper, MessageDispatcher observer) {
        this.transport = transport;
        this.mapper = mapper;
        this.observer = observer;
    }

    @Override
    public <I, O> CompletableFuture<Envelope<O>> sendRequest(Envelope<I> envelope, Class<O> responseType) {
        // Encoding runs first, so a codec failure throws before any response subscription is
        // registered.
        var encoded = this.mapper.encode(envelope);
        var requestHeader = envelope.header();
        /*
         * Register for the RPC response BEFORE sending, so a response that
         * arrives immediately from the transport is not missed
         */
        CompletableFuture<Envelope<O>> rpcFuture = null;
        String requestId = requestHeader.id();
        // Matches on header id alone, so any incoming message carrying the request's id completes
        // this future, whatever its type.
        Predicate<Header> headerIdMatcher = header -> requestId.equals(header.id());
        if (MessageTypes.isRpc(requestHeader.type())) {
            rpcFuture = this.createRequestFuture(requestHeader, responseType, headerIdMatcher);
        }
        try {
            this.transport.send(encoded);
        } catch (RuntimeException e) {
            // No response comes to a request that was never sent, so its subscription goes too.
            if (rpcFuture != null) {
                this.observer.unsubscribe(headerIdMatcher);
            }
            throw e;
        }
        // Null for non-RPC message types, since no response is awaited; callers must check for
        // null before chaining.
        return rpcFuture;
    }

    @Override
    public <T> void subscribe(Consumer<Envelope<T>> envelopeConsumer, Class<T> bodyType) {
        subscribeFiltered(this.ucpHeaderMatcher(), envelopeConsumer, bodyType);
    }

    @Override
    public <T> void subscribeFiltered(Predicate<Header> headerMatcher, Consumer<Envelope<T>> envelopeConsumer, Class<T> bodyType) {
        // Each matching raw buffer is decoded into bodyType inside this callback, so a decode
        // exception is raised here and never reaches envelopeConsumer.
        this.observer.subscribe(headerMatcher, buffer -> {
            Envelope<T> env = this.mapper.decode(buffer, bodyType);
            envelopeConsumer.accept(env);
        });
    }

    @Override
    public void unsubscribe(Predicate<Header> headerMatcher) {
        this.observer.unsubscribe(headerMatcher);
    }

    private <O> CompletableFuture<Envelope<O>> createRequestFuture(Header requestHeader, Class<O> bodyType,
                                                                   Predicate<Header> headerIdMatcher) {
        CompletableFuture<byte[]> responseFuture = new CompletableFuture<>();

        /*
         * Subscribe for the response with the same id; the subscription is removed
         * once the future completes. Decoding happens in the response handler.
         */
        this.observer.subscribe(headerIdMatcher, responseFuture::complete);

        // The same headerIdMatcher instance given to subscribe is passed to unsubscribe;
        // whenComplete runs on both normal and exceptional completion, including when the response
        // handler fails.
        return responseFuture.thenApply(createResponseHandler(requestHeader, bodyType, this.mapper))
                //make sure always remove when done
                .whenComplete((r, e) -> this.observer.unsubscribe(headerIdMatcher));
    }

    /**
     * Default filter for subscribe: matches UCP message headers
     */
    private Predicate<Header> ucpHeaderMatcher() {
        return header -> MessageTypes.isUcp(header.type());
    }
}
