/*
 * Why a reply was refused: one code for each rule that ResponseValidator checks.
 */
package com.ui.protocol.envelope.header.error;

public enum ErrorCode {
    ID_MISMATCH,
    NOT_A_RESPONSE
}
