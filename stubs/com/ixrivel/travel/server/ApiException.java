/*
 * Part of the backend replacement (see BackendServer): a refusal, answered as the envelope
 * {"code":code,"msg":message}. Code 10 is an invalid token; the message is shown by the app.
 */
package com.ixrivel.travel.server;

final class ApiException extends Exception {

    static final int TOKEN_INVALID = 10;
    static final int FAILED = 1;

    final int code;

    ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    ApiException(String message) {
        this(FAILED, message);
    }
}
