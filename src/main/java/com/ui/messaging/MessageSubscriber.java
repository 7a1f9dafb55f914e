/*
 * Adds subscriptions to the request-sending contract: consumers receive envelopes typed to a given
 * class, optionally gated by a header predicate, and are removed by predicate.
 */
package com.ui.messaging;

import com.ui.protocol.envelope.Envelope;
import com.ui.protocol.envelope.header.Header;

import java.util.function.Consumer;
import java.util.function.Predicate;

public interface MessageSubscriber extends RequestChannel {

	<T> void subscribe(Consumer<Envelope<T>> messageConsumer, Class<T> type);

	<T> void subscribeFiltered(
			Predicate<Header> predicate,
			Consumer<Envelope<T>> messageConsumer,
			Class<T> type);

	void unsubscribe(Predicate<Header> headerPredicate);
}
