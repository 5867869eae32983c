package com.albedor.android.girders.core.crypto;

/**
 * Information regarding to be used for decryption. The provided properties are immutable and no defensive copies are
 * made to ack exposed byte arrays.
 */
public final class EncryptionParams {
    public final byte[] salt;
    public final byte[] initializationVector;

    /**
     * The arrays are not copied, so changing them after encryption changes what decryptWithParams
     * will receive.
     */
    public EncryptionParams(final byte[] salt, final byte[] initializationVector) {
        this.salt = salt;
        this.initializationVector = initializationVector;
    }
}
