package com.albedor.android.girders.core.crypto;

/**
 * Class holding both the encrypted data and contains information required to decrypt the data. The provided
 * properties are immutable and no defensive copies are made to ack exposed byte arrays.
 */
public final class EncryptionResult {
    public final byte[] encryptedData;
    public final EncryptionParams params;

    /**
     * Both arrays are stored by reference, so later changes by the caller are visible through this
     * object.
     */
    public EncryptionResult(final byte[] encryptedData, final EncryptionParams params) {
        this.encryptedData = encryptedData;
        this.params = params;
    }
}
