package com.albedor.android.girders.core.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing-related information.
 */
public final class Hashing {

    /**
     * Returns a digest of the provided bytes using the SHA-1 algorithm.
     *
     * @param bytes The bytes to hash.
     * @return The SHA-1 digest of the bytes.
     */
    public static byte[] sha1Digest(final byte[] bytes) {
        // SHA-1 is a required algorithm on every Java platform, so this wraps a checked exception
        // that is not expected to occur at runtime.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        md.update(bytes);
        return md.digest();
    }

    /**
     * Returns a digest of the provided bytes using the SHA-256 algorithm.
     *
     * @param bytes The bytes to hash.
     * @return The SHA-256 digest of the bytes.
     */
    public static byte[] sha256Digest(final byte[] bytes) {
        // SHA-256 is a required algorithm on every Java platform, so the catch below only
        // satisfies the checked exception.
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        md.update(bytes);
        return md.digest();
    }
}
