/*
 * Example: a client and a server RpcClient back to back. The in-memory transports stand in for a
 * network link: each hands what it sends to the other side's dispatcher. The server answers each
 * action request with a status reply and sends the client one log record.
 */
package com.ui.example;

import com.ui.messaging.RpcClient;
import com.ui.messaging.type.MessageTypes;
import com.ui.protocol.EnvelopeCodec;
import com.ui.protocol.envelope.header.log.LogLevel;
import com.ui.super_.dispatch.MessageDispatcher;

public class LoopbackExample {

    public static void main(String[] args) {
        final var codec = new EnvelopeCodec();
        final var clientDispatcher = new MessageDispatcher(codec);
        final var serverDispatcher = new MessageDispatcher(codec);
        final var client = new RpcClient(serverDispatcher::dispatch, codec, clientDispatcher);
        final var server = new RpcClient(clientDispatcher::dispatch, codec, serverDispatcher);

        server.subscribeFiltered(header -> MessageTypes.ACTION.equals(header.type()),
                request -> server.sendStatusString(request.header().id(), 200,
                        request.header().fields().get("action") + ": " + request.body().toUpperCase()),
                String.class);
        client.subscribe(message -> System.out.println("notice " + message.header().fields() + " " + message.body()),
                String.class);

        server.sendLog(LogLevel.INFO, "server", "ready");
        for (String word : args.length > 0 ? args : new String[] {"hello"}) {
            final var reply = client.sendStringRequest("shout", word, String.class).join();
            System.out.println("reply " + reply.header().fields().get("status") + " " + reply.body());
        }
    }
}
