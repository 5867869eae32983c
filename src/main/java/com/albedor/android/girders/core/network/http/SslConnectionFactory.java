/*
 * Builds an HTTP client that registers plain http on port 80 and an https scheme on port 443
 * backed by an SSL socket factory configured from HttpConfiguration. The public constructor chains
 * through private constructors so that the client keystore, its decrypted password and the server
 * trust store are computed in static helpers before the superclass constructor runs. Each store is
 * null when its feature is off or its asset name is empty, and any load failure is rethrown as a
 * RuntimeException.
 */
package com.albedor.android.girders.core.network.http;

import android.content.res.AssetManager;
import android.text.TextUtils;

import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.crypto.keystore.KeyStoreFactory;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

public final class SslConnectionFactory extends ApacheHttpClient {
    public SslConnectionFactory(HttpConfiguration config) {
        // Java allows no statements before this(...), so a static helper produces the keystore and
        // password, and one KeyStoreAndPassword carries both to the next constructor.
        this(config, createKeyStoreAndPassword(config));
    }

    // Loads the client certificate keystore only when client certificates are enabled.
    private static KeyStoreAndPassword createKeyStoreAndPassword(HttpConfiguration config) {
        if (!config.enableClientCertificate) {
            return null;
        }
        String password = HttpConfiguration.decryptPassword(config.keystorePassword);
        // An empty keystore filename yields a null keystore paired with the decrypted password.
        KeyStore keyStore = loadKeyStore(config.keystoreType, config.keystoreFilename, password);
        return new KeyStoreAndPassword(keyStore, password);
    }

    private SslConnectionFactory(HttpConfiguration config, KeyStoreAndPassword keyStoreAndPassword) {
        // Unpacks the pair. A null pair, returned when client certificates are disabled, passes a
        // null keystore and a null password.
        this(config, keyStoreAndPassword != null ? keyStoreAndPassword.keyStore : null, keyStoreAndPassword != null ? keyStoreAndPassword.password : null);
    }

    private SslConnectionFactory(HttpConfiguration config, KeyStore keyStore, String keyStorePassword) {
        this(config, keyStore, keyStorePassword, loadTrustStore(config));
    }

    // Builds a trust store from the ';'-separated server certificate asset list, if server trust is enabled.
    private static KeyStore loadTrustStore(HttpConfiguration config) {
        String[] split;
        if (!config.enableServerTrust) {
            return null;
        }
        String serverCertificateList = config.serverCertificates;
        if (TextUtils.isEmpty(serverCertificateList)) {
            return null;
        }
        // Each ';'-separated part is one asset name: "a.crt;b.crt" gives two names and "a.crt"
        // gives one.
        if (serverCertificateList.contains(";")) {
            split = serverCertificateList.split(";");
        } else {
            split = new String[]{serverCertificateList};
        }
        return loadCertificateStore(split);
    }

    private SslConnectionFactory(HttpConfiguration config, KeyStore keyStore, String keyStorePassword, KeyStore trustStore) {
        super(config, keyStore, keyStorePassword, trustStore);
    }

    @Override
    protected final SchemeRegistry createSchemeRegistry(KeyStore keyStore, String keyStorePassword, KeyStore trustStore) {
        // Registers plain sockets for http on port 80 and the SSL factory built from the given
        // stores for https on port 443.
        SchemeRegistry registry = new SchemeRegistry();
        PlainSocketFactory plainSocketFactory = PlainSocketFactory.getSocketFactory();
        Scheme httpScheme = new Scheme("http", 80, plainSocketFactory);
        registry.register(httpScheme);
        SSLSocketFactory sslSocketFactory = createSslSocketFactory(keyStore, keyStorePassword, trustStore);
        Scheme httpsScheme = new Scheme("https", 443, sslSocketFactory);
        registry.register(httpsScheme);
        return registry;
    }

    private static SSLSocketFactory createSslSocketFactory(KeyStore keyStore, String keyStorePassword, KeyStore trustStore) {
        try {
            // The client keystore and its password go to client authentication, the trust store to
            // server verification, and hostnames are checked with the browser-compatible verifier.
            // Null stores are passed through as they are.
            return new SSLSocketFactory(null, keyStore, keyStorePassword, trustStore, null, null, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static KeyStore loadKeyStore(String keyStoreType, String keyStoreFilename, String keyStorePassword) {
        if (TextUtils.isEmpty(keyStoreFilename)) {
            return null;
        }
        try {
            // The keystore is read from the app's assets and the stream is handed to
            // KeyStoreFactory.load.
            InputStream keyStoreFile = GirdersApplication.getInstance().getAssets().open(keyStoreFilename);
            return new KeyStoreFactory(keyStoreType).load(keyStoreFile, keyStorePassword);
        } catch (Exception e) {
            throw new RuntimeException("Error loading keystore", e);
        }
    }

    private static KeyStore loadCertificateStore(String[] serverCertificates) {
        AssetManager assetManager = GirdersApplication.getInstance().getAssets();
        List<Certificate> certificates = new ArrayList<>(serverCertificates.length);
        for (String serverCertificate : serverCertificates) {
            try {
                // Every listed certificate must exist as an asset and parse, and the first failure
                // aborts the whole trust store.
                InputStream is = assetManager.open(serverCertificate, 3);
                Certificate certificate = KeyStoreFactory.parseCertificate(is);
                certificates.add(certificate);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        Certificate[] certificatesArray = certificates.toArray(new Certificate[certificates.size()]);
        try {
            // The store uses the platform's default keystore type and holds only the listed
            // certificates.
            return new KeyStoreFactory(KeyStore.getDefaultType()).createFromCertificates(certificatesArray);
        } catch (KeyStoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Carries the keystore and its password between the chained constructors.
     */
    private static final class KeyStoreAndPassword {
        final KeyStore keyStore;
        final String password;

        public KeyStoreAndPassword(KeyStore keyStore, String password) {
            this.keyStore = keyStore;
            this.password = password;
        }
    }
}
