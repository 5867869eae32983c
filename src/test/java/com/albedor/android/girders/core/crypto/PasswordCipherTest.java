/*
 * Encrypts a short UTF-8 text with one password and checks that decrypting with the same password
 * gives it back, while another password does not.
 */
package com.albedor.android.girders.core.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** Password encryption with the default config round-trips once Initializer has added its provider. */
public class PasswordCipherTest {

    @Test
    public void encryptThenDecryptGivesTheInputBackOnlyWithTheSamePassword() throws Exception {
        // Comes before any cipher call, since encryption with the default config depends on the
        // provider this adds.
        Initializer.initialize();
        final PasswordCipher cipher = new PasswordCipher(CipherConfig.createDefault());
        final byte[] data = "card alias 4242".getBytes(StandardCharsets.UTF_8);
        final byte[] password = "device-id".getBytes(StandardCharsets.UTF_8);

        final EncryptionResult result = cipher.encrypt(data, password);
        assertFalse(Arrays.equals(data, result.encryptedData));
        // Decryption takes the params returned with the ciphertext, so both must be kept together
        // with the password.
        assertArrayEquals(data, cipher.decryptWithParams(result.encryptedData, result.params, password));

        try {
            // A wrong password either throws or yields bytes other than the input; the test
            // accepts both outcomes.
            final byte[] other = cipher.decryptWithParams(result.encryptedData, result.params, "other-id".getBytes(StandardCharsets.UTF_8));
            assertFalse(Arrays.equals(data, other));
        } catch (final CryptoException e) {
            // a wrong key mostly breaks the padding
        }
    }
}
