package com.albedor.android.girders.core.crypto;

/**
 * Configuration information regarding the cipher implementation, key-size and other aspects.
 */
public final class CipherConfig {
    /**
     * Name of the cipher algorithm.
     */
    public final String algorithm;
    /**
     * Name of the cipher algorithm to use for encryption/decryption.
     */
    final String cipher;
    /**
     * The key generator algorithm.
     */
    public final String keyGenerator;
    /**
     * The key size.
     */
    public final int keyLength;
    /**
     * Number of iterations.
     */
    public final int iterationCount;
    /**
     * The salt length.
     */
    public final int saltLength;

    /**
     * Creates a new config with the given information.
     *
     * @param algorithm     Name of the cipher algorithm.
     * @param cipher        Name of the cipher algorithm to use for encryption/decryption.
     * @param keyGenerator  The key generator algorithm.
     * @param keyLength     The key size.
     * @param iterations    Number of iterations for the key generation.
     * @param saltLength    The salt length that is used for the key generation.
     */
    public CipherConfig(String algorithm, String cipher, String keyGenerator,
        int keyLength, int iterations, int saltLength) {
        this.algorithm = algorithm;
        this.cipher = cipher;
        this.keyGenerator = keyGenerator;
        this.keyLength = keyLength;
        // The constructor parameter is named iterations, but it is stored as iterationCount.
        iterationCount = iterations;
        this.saltLength = saltLength;
    }

    /**
     * Creates a config with default settings:
     * <ul>
     * <li>AES cipher with 256 Bit</li>
     * <li>2048 iterations</li>
     * <li>salt length 64</li>
     * </ul>
     */
    public static CipherConfig createDefault() {
        // The key length is 256 bits and the salt is 64 bytes. The key generator name must be
        // offered by an installed provider, otherwise encrypt and decryptWithParams throw
        // CryptoException.
        return new CipherConfig("AES", "AES/CBC/PKCS5Padding",
            "PBEWITHSHA256AND256BITAES-CBC-BC",
            256, 2048, 64);
    }
}
