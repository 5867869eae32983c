package com.albedor.android.girders.core.crypto;

import com.google.common.base.Preconditions;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher-class that encrypts/decrypts data with a provided password, using the algorithm and key settings of the
 * given {@link CipherConfig}.
 */
public final class PasswordCipher {
    private final CipherConfig config;

    /**
     * Creates a new cipher with the given config.
     *
     * @param config Information regarding the algorithm and key specifices to use.
     */
    public PasswordCipher(final CipherConfig config) {
        // The config is kept by reference, and all its fields are final, so one instance can be
        // shared between ciphers.
        this.config = config;
    }

    /**
     * Decrypts the given bytes using the given private key.
     *
     * @param bytesToDecrypt The bytes to decrypt.
     * @param privateKey     The key to use for decryption.
     * @return The decrypted bytes.
     * @throws CryptoException If the data could not be decrypted.
     */
    public final byte[] decrypt(final byte[] bytesToDecrypt, final byte[] privateKey) throws CryptoException {
        // The key bytes are used as-is, with no salt, key derivation or explicit IV, unlike
        // decryptWithParams.
        validateInputs(bytesToDecrypt, privateKey);

        try {
            final Cipher cipher = Cipher.getInstance(config.cipher);
            final SecretKey key = new SecretKeySpec(privateKey, config.algorithm);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(bytesToDecrypt);
        } catch (final Exception e) {
            throw new CryptoException(e);
        }

    }

    /**
     * Encrypts the given bytes using the given password.
     *
     * @param bytesToEncrypt The bytes to encrypt.
     * @param password       The password to use for the encryption
     * @return The encrypted result.
     * @throws CryptoException If the data could not be encrypted.
     */
    public final EncryptionResult encrypt(final byte[] bytesToEncrypt, final byte[] password) throws CryptoException {
        validateInputs(bytesToEncrypt, password);

        try {
            // The salt length is in bytes; the default config gives 64 random bytes per
            // encryption.
            final byte[] salt = SecureRandom.getSeed(config.saltLength);
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(config.keyGenerator);
            // keyLength is in bits, so the default of 256 yields a 32-byte key.
            final KeySpec spec = new PBEKeySpec(toCharArray(password), salt, config.iterationCount, config.keyLength);
            final SecretKey tmp = factory.generateSecret(spec);
            // turn into secret key suitable for our cipher
            final SecretKey secret = new SecretKeySpec(tmp.getEncoded(), config.algorithm);
            // encrypt
            Cipher cipher = Cipher.getInstance(config.cipher);
            cipher.init(Cipher.ENCRYPT_MODE, secret);
            // Some providers create an IV during init; if one exists, it is reused so the returned
            // IV always matches the ciphertext.
            final AlgorithmParameters params = cipher.getParameters();
            final byte[] initializationVector;
            if (params == null || params.getParameterSpec(IvParameterSpec.class) == null) {
                // A new instance is initialised with an explicit IV; 16 bytes matches the AES
                // block size used by the default config.
                cipher = Cipher.getInstance(config.cipher);
                // use random initialization vector
                initializationVector = new byte[16];
                final SecureRandom rAnd = SecureRandom.getInstance("SHA1PRNG");
                rAnd.setSeed(rAnd.generateSeed(256));
                rAnd.nextBytes(initializationVector);
                final IvParameterSpec ivParamSpec = new IvParameterSpec(initializationVector);
                cipher.init(Cipher.ENCRYPT_MODE, secret, ivParamSpec);
            } else {
                initializationVector = params.getParameterSpec(IvParameterSpec.class).getIV();
            }
            final byte[] encryptedData = cipher.doFinal(bytesToEncrypt);
            // Both salt and IV must be stored with the ciphertext, because decryptWithParams needs
            // exactly the same values to rebuild the key and the cipher state.
            return new EncryptionResult(encryptedData, new EncryptionParams(salt, initializationVector));

        } catch (final Exception e) {
            throw new CryptoException(e);
        }
    }


    /**
     * Decrypts the given bytes with the given params using the provided password.
     *
     * @param bytesToDecrypt The bytes that should be decrypted.
     * @param params         The params used to decrypt the data.
     * @param password       The password to use for the decryption
     * @return The decrypted bytes
     * @throws CryptoException If the data could not be decrypted.
     */
    public final byte[] decryptWithParams(final byte[] bytesToDecrypt, final EncryptionParams params,
                                          final byte[] password) throws CryptoException {
        validateInputs(bytesToDecrypt, password);
        Preconditions.checkArgument(params != null && params.salt.length > 0,
                "Salt must provided, it must be the same which was used to encrypt the data");
        Preconditions.checkArgument(params.initializationVector != null && params.initializationVector.length > 0,
                "Initialization vector must provided, it must be the same which was used to encrypt the data");
        try {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance(config.keyGenerator);
            // The iteration count and key length must equal those used at encryption, or a
            // different key is derived and doFinal fails or yields wrong bytes.
            final KeySpec spec = new PBEKeySpec(toCharArray(password), params.salt, config.iterationCount,
                    config.keyLength);
            final SecretKey tmp = factory.generateSecret(spec);
            final SecretKey secret = new SecretKeySpec(tmp.getEncoded(), config.algorithm);
            final Cipher cipher = Cipher.getInstance(config.cipher);
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(params.initializationVector));
            return cipher.doFinal(bytesToDecrypt);
        } catch (final Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * One-Time-Pad based encryption/decryption of the given bytes.
     *
     * @param data The bytes to encrypt or decrypt.
     * @param key  The key to XOR the data with.
     * @return The encrypted or decrypted data.
     * @throws CryptoException If the data could not be processed.
     */
    public static byte[] otpEncrypt(final byte[] data, final byte[] key) throws CryptoException {
        validateData(data);
        Preconditions.checkArgument(key != null && key.length > 0, "No key for otp encryption specifed");

        try {
            final int dataSize = data.length;
            final byte[] encrypted = new byte[dataSize];
            final int keySize = key.length;
            // encrypt/decrypt
            for (int i = 0; i < dataSize; i++) {
                // The key repeats cyclically, e.g. with a 3-byte key, data index 4 uses key[1].
                // Applying XOR a second time with the same key restores the input, so this one
                // method both encrypts and decrypts.
                encrypted[i] = (byte) (data[i] ^ key[i % keySize]);
            }
            return encrypted;
        } catch (final Exception e) {
            throw new CryptoException(e);
        }
    }

    private static void validateInputs(final byte[] data, final byte[] password) throws CryptoException {
        validateData(data);
        Preconditions.checkArgument(password != null && password.length > 0, "No password specified");
    }

    private static void validateData(final byte[] data) throws CryptoException {
        Preconditions.checkArgument(data != null && data.length > 0, "No data to encrypt/decrypt");
    }

    private static char[] toCharArray(final byte[] password) {
        final int size = password.length;
        final char[] charPassword = new char[size];
        for (int i = 0; i < size; i++) {
            charPassword[i] = (char) password[i];
        }
        return charPassword;
    }
}
