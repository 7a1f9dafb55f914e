/*
 * Builds protocol envelopes from a header and a body and routes each one through sendRequest, the
 * single abstract method an implementation supplies. Headers come from HeaderFactory by kind
 * (action, HTTP route, status, error, exit code, named value, ping, log), and bodies come from
 * EnvelopeFactory as a string, raw bytes or any object. Methods that expect a reply return
 * sendRequest's future typed to the caller's class. One-way sends pass Void.class and drop the
 * future. createResponseHandler gives implementations a decode-then-validate step for raw reply
 * bytes.
 */
package com.ui.messaging;

import com.ui.protocol.EnvelopeCodec;
import com.ui.protocol.envelope.Envelope;
import com.ui.protocol.envelope.header.EnvelopeFactory;
import com.ui.protocol.envelope.header.error.ErrorCode;
import com.ui.protocol.envelope.header.error.ErrorHeader;
import com.ui.protocol.envelope.header.Header;
import com.ui.protocol.envelope.header.http.HttpMethod;
import com.ui.protocol.envelope.header.log.LogLevel;
import com.ui.super_.header.HeaderFactory;
import com.ui.messaging.validation.ResponseException;
import com.ui.messaging.validation.ResponseValidator;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public interface RequestChannel {
	<I, O> CompletableFuture<Envelope<O>> sendRequest(Envelope<I> envelope, Class<O> responseType);

	// Decodes a response and checks it against the request header; a mismatch is reported back and rethrown.
	default <O> Function<byte[], Envelope<O>> createResponseHandler(
			Header requestHeader,
			Class<O> responseType,
			EnvelopeCodec mapper) {
		// Decoding sits outside the try, so a decode failure propagates unchanged and sends no
		// error header; only a ResponseException from validation is caught. The lambda captures
		// requestHeader, so each handler belongs to one request.
		return responseBody -> {
			final var envelope = mapper.decode(responseBody, responseType);
			try {
				new ResponseValidator(requestHeader, envelope.header()).validate();
				return envelope;
			} catch (ResponseException e) {
				// The error header uses the request's id, not the response's, and is sent before
				// rethrowing so the peer learns of the rejection while the caller sees only the
				// exception.
				sendErrorHeader(e.createErrorHeader(requestHeader.id()));
				throw new RequestException(e);
			}
		};
	}

	/**
	 * The body is an empty string, and the future from sendRequest is ignored, so a failed
	 * delivery is not observed here.
	 */
	default void sendErrorHeader(ErrorHeader errorHeader) {
		final var envelope = EnvelopeFactory.ofString(errorHeader, "");
		sendRequest(envelope, Void.class);
	}

	/**
	 * The action trio shares one action header and differs only in body wrapping: ofString,
	 * ofBytes, or of for an arbitrary object. The response class goes straight to sendRequest.
	 */
	default <O> CompletableFuture<Envelope<O>> sendStringRequest(String action, String request, Class<O> type) {
		final var header = HeaderFactory.actionHeader(action);
		final var envelope = EnvelopeFactory.ofString(header, request);
		return sendRequest(envelope, type);
	}

	default <O> CompletableFuture<Envelope<O>> sendBytesRequest(String action, byte[] requestBytes, Class<O> type) {
		final var header = HeaderFactory.actionHeader(action);
		final var envelope = EnvelopeFactory.ofBytes(header, requestBytes);
		return sendRequest(envelope, type);
	}

	default <I, O> CompletableFuture<Envelope<O>> sendBodyRequest(String action, I requestBody, Class<O> type) {
		final var header = HeaderFactory.actionHeader(action);
		final var envelope = EnvelopeFactory.of(header, requestBody);
		return sendRequest(envelope, type);
	}

	/**
	 * Error replies target an existing request id with error text and a status, carry a body in
	 * one of three forms, and return nothing.
	 */
	default void sendErrorWithString(String id, String error, int status, String responseString) {
		final var header = HeaderFactory.errorResponse(id, error, status);
		final var envelope = EnvelopeFactory.ofString(header, responseString);
		sendRequest(envelope, Void.class);
	}

	default void sendErrorWithBytes(String id, String error, int status, byte[] responseBytes) {
		final var header = HeaderFactory.errorResponse(id, error, status);
		final var envelope = EnvelopeFactory.ofBytes(header, responseBytes);
		sendRequest(envelope, Void.class);
	}

	default <I> void sendErrorWithBody(String id, String error, int status, I responseBody) {
		final var header = HeaderFactory.errorResponse(id, error, status);
		final var envelope = EnvelopeFactory.of(header, responseBody);
		sendRequest(envelope, Void.class);
	}

	/**
	 * These take the same three body forms as the action trio, but the header holds an HTTP method
	 * and route instead of an action name.
	 */
	default <O> CompletableFuture<Envelope<O>> sendRouteStringRequest(HttpMethod method, String route, String request, Class<O> type) {
		final var header = HeaderFactory.httpRequest(method, route);
		final var envelope = EnvelopeFactory.ofString(header, request);
		return sendRequest(envelope, type);
	}

	default <O> CompletableFuture<Envelope<O>> sendRouteBytesRequest(HttpMethod method, String route, byte[] requestBytes, Class<O> type) {
		final var header = HeaderFactory.httpRequest(method, route);
		final var envelope = EnvelopeFactory.ofBytes(header, requestBytes);
		return sendRequest(envelope, type);
	}

	default <I, O> CompletableFuture<Envelope<O>> sendRouteBodyRequest(HttpMethod method, String route, I requestBody, Class<O> type) {
		final var header = HeaderFactory.httpRequest(method, route);
		final var envelope = EnvelopeFactory.of(header, requestBody);
		return sendRequest(envelope, type);
	}

	/**
	 * Status replies carry an id and status with no error text; like the error replies, they are
	 * one-way.
	 */
	default void sendStatusString(String id, int status, String responseString) {
		final var header = HeaderFactory.statusResponse(id, status);
		final var envelope = EnvelopeFactory.ofString(header, responseString);
		sendRequest(envelope, Void.class);
	}

	default void sendStatusBytes(String id, int status, byte[] responseBytes) {
		final var header = HeaderFactory.statusResponse(id, status);
		final var envelope = EnvelopeFactory.ofBytes(header, responseBytes);
		sendRequest(envelope, Void.class);
	}

	default <I> void sendStatusBody(String id, int status, I responseBody) {
		final var header = HeaderFactory.statusResponse(id, status);
		final var envelope = EnvelopeFactory.of(header, responseBody);
		sendRequest(envelope, Void.class);
	}

	/**
	 * The command text is the body under a ping header, and the reply type is fixed to byte[].
	 */
	default CompletableFuture<Envelope<byte[]>> sendCommand(String command) {
		final var header = HeaderFactory.pingRequest();
		final var envelope = EnvelopeFactory.ofString(header, command);
		return sendRequest(envelope, byte[].class);
	}

	/**
	 * The exit code is a long; with the id it fills the header, while the bytes form the body.
	 */
	default void sendExitCodeBytes(String id, long exitCode, byte[] responseBytes) {
		final var header = HeaderFactory.exitResponse(id, exitCode);
		final var envelope = EnvelopeFactory.ofBytes(header, responseBytes);
		sendRequest(envelope, Void.class);
	}

	/**
	 * Unlike sendErrorHeader, this builds the header from a message and ErrorCode, and it names no
	 * request id.
	 */
	default void sendErrorText(String error, ErrorCode code) {
		final var header = HeaderFactory.errorHeader(error, code);
		final var envelope = EnvelopeFactory.ofString(header, "");
		sendRequest(envelope, Void.class);
	}

	/**
	 * Named values take no response class and discard the future, so they are always one-way.
	 */
	default void sendNamedStringRequest(String itemName, String request) {
		final var header = HeaderFactory.namedValue(itemName);
		final var envelope = EnvelopeFactory.ofString(header, request);
		sendRequest(envelope, Void.class);
	}

	default void sendNamedBytesRequest(String itemName, byte[] requestBody) {
		final var header = HeaderFactory.namedValue(itemName);
		final var envelope = EnvelopeFactory.ofBytes(header, requestBody);
		sendRequest(envelope, Void.class);
	}

	default <I> void sendNamedBodyRequest(String itemName, I requestBody) {
		final var header = HeaderFactory.namedValue(itemName);
		final var envelope = EnvelopeFactory.of(header, requestBody);
		sendRequest(envelope, Void.class);
	}

	/**
	 * Level and meta go in the header; the message itself is the string body.
	 */
	default void sendLog(LogLevel level, String meta, String message) {
		final var header = HeaderFactory.logRecord(level, meta);
		final var envelope = EnvelopeFactory.ofString(header, message);
		sendRequest(envelope, Void.class);
	}
}
