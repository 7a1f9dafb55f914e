/*
 * The level of a log record.
 */
package com.ui.protocol.envelope.header.log;

public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
