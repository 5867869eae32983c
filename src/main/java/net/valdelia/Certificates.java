/*
 * Builds TLS trust managers: either the platform default X.509 trust manager alone, or that
 * manager wrapped in a Descriptor together with pinned public-key fingerprints parsed from hex
 * text. A certificate's fingerprint is a digest of its encoded public key, or of that key's tail,
 * so pins must be produced by the same digest routine to ever match.
 */
package net.valdelia;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class Certificates {

    /**
     * Decoded once at class load; index 2 names the digest algorithm given to MessageDigest and
     * index 3 is the log tag for digest failures.
     */
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    // XOR-decodes an obfuscated string literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            // The key repeats every five characters, so characters 0, 5 and 10 share the first
            // key, and character 7 uses the third because 7 % 5 = 2.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        // The first manager returned is cast to X509TrustManager, so the factory must list an
        // X.509 manager first.
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    /**
     * Descriptor compares this value byte for byte with each pin; it is null when hashing fails.
     */
    static byte[] fingerprint(X509Certificate cert) {
        return digest(cert);
    }

    private static byte[] digest(X509Certificate certificate) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(strings[2]);
            byte[] encoded = certificate.getPublicKey().getEncoded();
            // only the trailing bytes of the encoded key are hashed when it is long enough
            int tailLength = encoded.length > 512 ? 526 : 270;
            // A 294-byte key has a 270-byte cut-off, so bytes 24 to 293 are hashed. A 550-byte key
            // has a 526-byte cut-off, so bytes 24 to 549 are hashed. A 520-byte key falls short of
            // its 526-byte cut-off and is hashed whole.
            if (encoded.length >= tailLength) {
                messageDigest.update(encoded, encoded.length - tailLength, tailLength);
                // A nonzero flag feeds the whole key in after the tail, which changes the digest.
                if (Parameters.flag != 0)
                    messageDigest.update(encoded);
            } else {
                messageDigest.update(encoded);
            }
            return messageDigest.digest();
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm name, is logged and returned as null
            // instead of thrown.
            Log.e(strings[3], e.getLocalizedMessage());
            return null;
        }
    }

    private static byte[] hexToBytes(String hexString) {
        int flag = Parameters.flag;
        int length = hexString.length();
        byte[] bytes = new byte[length / 2];

        for (int i = 0; i < length && flag == 0; i += 2) {
            // Each pair of hex digits forms one byte, high digit first: "a1" gives 10 << 4 plus 1
            // = 161, stored as the byte -95.
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                    + Character.digit(hexString.charAt(i + 1), 16));
        }

        return bytes;
    }

    static TrustManager[] pinnedTrustManagers(String fingerprints) throws KeyStoreException, NoSuchAlgorithmException {
        int flag = Parameters.flag;
        String[] parts = fingerprints.split("");
        List pins = new ArrayList<>();

        for (String part : parts) {
            byte[] pin = hexToBytes(part);
            // A nonzero flag stops after parsing the first piece, so the pin list stays empty.
            if (flag != 0)
                break;
            pins.add(pin);
        }

        X509TrustManager delegate = defaultTrustManager();
        return new TrustManager[]{new Descriptor(delegate, pins)};
    }

    static TrustManager[] defaultTrustManagers() throws KeyStoreException, NoSuchAlgorithmException {
        return new TrustManager[]{defaultTrustManager()};
    }
}
