/*
 * Gets the response in the same call that sends the request: the encoded envelope goes to
 * Unwrapper.decode. Its optional result is turned into a typed envelope by the response handler
 * and wrapped in an already completed future.
 */
package com.ui.messaging;

import com.ui.protocol.EnvelopeCodec;
import com.ui.protocol.envelope.Envelope;
import com.ui.messaging.transport.Unwrapper;
import com.ui.messaging.type.MessageTypes;

import java.util.concurrent.CompletableFuture;

/**
 * RequestChannel implementation that resolves responses synchronously
 */
public class SyncRpcClient implements RequestChannel {

    private final Unwrapper transport;
    private final EnvelopeCodec mapper;

    public SyncRpcClient(Unwrapper transport, EnvelopeCodec mapper) {
        this.transport = transport;
        this.mapper = mapper;
    }

    @Override
    public <I, O> CompletableFuture<Envelope<O>> sendRequest(Envelope<I> envelope, Class<O> responseType) {
        var encoded = mapper.encode(envelope);
        var response = this.transport.decode(encoded);
        var requestHeader = envelope.header();
        return response.map(createResponseHandler(requestHeader, responseType, this.mapper))
                .map(CompletableFuture::completedFuture)
                .orElseGet(() -> {
                    // An empty result is an error only for RPC types, which throw with the request
                    // id; other messages yield null instead of a future.
                    if (MessageTypes.isRpc(envelope.header().type())) {
                        throw new MissingResponseException(requestHeader.id());
                    }
                    return null;
                });
    }
}
