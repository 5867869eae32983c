/*
 * Unchecked HTTP failure, made either without a message or with a given one.
 */
package com.albedor.android.girders.core.network.http.exception;

/**
 * Unchecked HTTP exception.
 */
public final class HttpRuntimeException extends RuntimeException {
    public HttpRuntimeException() {
    }

    public HttpRuntimeException(String name) {
        super(name);
    }
}
