package com.albedor.android.girders.core.crypto.keystore;

import android.text.TextUtils;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * This factory creates an instance of the {@link KeyStore} from different input sources.
 */
public final class KeyStoreFactory {
    private final String type;

    /**
     * Creates an instance with the selected keystore type.
     *
     * @param type The type of keystore to create, must not be {@code null} or empty.
     */
    public KeyStoreFactory(final String type) {
        // The type is checked once here, so every later call to KeyStore.getInstance uses a
        // non-empty name.
        Preconditions.checkArgument(!TextUtils.isEmpty(type), "No keystore type specified");
        this.type = type;
    }

    /**
     * Creates a new keystore from the given certificates. If this operation successfully completes a new
     * {@code KeyStore} object will be created based on the provided certificates.
     *
     * @param certificates All certificates that should be part of the keystore.
     * @return The created keystore.
     * @throws KeyStoreException If this operation fails for any reason.
     */
    public KeyStore createFromCertificates(final Certificate[] certificates) throws KeyStoreException {
        try {
            final KeyStore keyStore = KeyStore.getInstance(type);
            // Loading with null stream and null password initialises an empty keystore, which is
            // required before any setEntry call.
            keyStore.load(null, null);
            int i = 0;
            for (final Certificate current : certificates) {
                // Aliases are "0", "1", … in array order. Trusted certificate entries take no
                // protection parameter, hence null. A null array or element ends up as
                // KeyStoreException.
                keyStore
                        .setEntry(String.valueOf(i),
                                new KeyStore.TrustedCertificateEntry(current), null);
                i++;
            }
            return keyStore;
        } catch (final Exception e) {
            // Every failure, including an unsupported type, is reported as KeyStoreException with
            // the cause attached.
            throw new KeyStoreException("Error generating keystore", e);
        }
    }

    /**
     * Loads a keystore with the given inputstream and password.
     *
     * @param inputStream The stream of the keystore.
     * @param password    The password to use for loading the keystore.
     * @return The keystore if the operation completed successfully
     * @throws KeyStoreException If this operation fails for any reason.
     */
    public KeyStore load(final InputStream inputStream, final String password) throws KeyStoreException {
        try {
            final KeyStore keyStore = KeyStore.getInstance(type);
            // A null password fails here and is reported as KeyStoreException, like a wrong
            // password or corrupt stream.
            keyStore.load(inputStream, password.toCharArray());
            return keyStore;
        } catch (final Exception e) {
            throw new KeyStoreException("Error generating keystore", e);
        }
    }

    /**
     * Parses a certificate, that is stored in the X.509 format, from the given inputstream.
     *
     * @param inputStream The stream containing the certificate.
     * @return The parsed certificate.
     * @throws IOException          If the certificate could not be read.
     * @throws CertificateException If the stream does not contain a valid certificate.
     * @throws KeyStoreException    If there was an error while reading the certificate.
     */
    public static Certificate parseCertificate(final InputStream inputStream)
            throws IOException, CertificateException, KeyStoreException {
        try {
            final CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            return certFactory.generateCertificate(inputStream);
        } catch (final Exception e) {
            // All failures, including read errors, are reported as CertificateException with the
            // cause attached.
            throw new CertificateException("Error reading certificate", e);
        }
    }
}
