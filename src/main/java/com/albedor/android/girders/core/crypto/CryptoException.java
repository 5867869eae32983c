package com.albedor.android.girders.core.crypto;

/**
 * Exception thrown if something goes wrong during encryption/decryption.
 */
public final class CryptoException extends Exception {
    /**
     * Creates a new instance with the provided throwable.
     *
     * @param throwable The exception that caused this instance to be thrown.
     */
    public CryptoException(final Throwable throwable) {
        // The cause is kept, so callers can inspect the underlying provider or padding failure.
        super(throwable);
    }
}
