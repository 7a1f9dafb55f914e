/*
 * Routes what a transport receives: dispatch reads the header and hands the raw bytes to every
 * subscription whose predicate matches. Subscriptions may be added or removed from any thread,
 * and during a dispatch, which goes on over the subscriptions it started with.
 */
package com.ui.super_.dispatch;

import com.ui.protocol.EnvelopeCodec;
import com.ui.protocol.envelope.header.Header;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class MessageDispatcher {

    private final EnvelopeCodec codec;
    private final List<Map.Entry<Predicate<Header>, Consumer<byte[]>>> subscriptions = new CopyOnWriteArrayList<>();

    public MessageDispatcher(EnvelopeCodec codec) {
        this.codec = codec;
    }

    public void subscribe(Predicate<Header> predicate, Consumer<byte[]> consumer) {
        this.subscriptions.add(Map.entry(predicate, consumer));
    }

    public void unsubscribe(Predicate<Header> predicate) {
        this.subscriptions.removeIf(subscription -> subscription.getKey().equals(predicate));
    }

    public void dispatch(byte[] message) {
        Header header = this.codec.decode(message, Void.class).header();
        for (var subscription : this.subscriptions) {
            if (subscription.getKey().test(header)) {
                subscription.getValue().accept(message);
            }
        }
    }
}
