package com.albedor.android.girders.core.network.http;

import android.util.Base64;

import com.d.a.a_2;
import com.d.a.b_2;
import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.girders.core.crypto.CipherConfig;
import com.albedor.android.girders.core.crypto.CryptoException;
import com.albedor.android.girders.core.crypto.PasswordCipher;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP settings read from the "core.http.default-http-config" section, optionally merged with a
 * caller-supplied context.
 */
public final class HttpConfiguration extends FeatureFlags {
    // Placeholder key used to decrypt obfuscated passwords
    private static final byte[] encryptionKey = new byte[32];
    public final String bundledResourcesPath;
    public final String charset;
    final int connectionTimeout;
    final int maxConnectionsPerRoute;
    final int maxConnectionsTotal;
    public final String diskCacheStorageFileDir;
    public final long diskCacheMaxStorageInBytes;
    public final String localMappingFile;
    public final String manifestUri;
    final String keystoreFilename;
    final String keystoreType;
    final String keystorePassword;
    final String serverCertificates;
    final boolean handleRedirections;
    final boolean supportEncodedStreams;
    final int socketTimeout;
    final List<Credentials2> credentials = new ArrayList<>();
    final boolean enableClientCertificate;
    final boolean enableServerTrust;
    final boolean enableHttpAuthentication;

    private HttpConfiguration(a_2 defaultConfig) {
        this.maxConnectionsPerRoute = defaultConfig.c("maxConnectionsPerRoute");
        this.maxConnectionsTotal = defaultConfig.c("maxConnectionsTotal");
        this.connectionTimeout = defaultConfig.c("connectionTimeout");
        this.socketTimeout = defaultConfig.c("socketTimeout");
        this.supportEncodedStreams = defaultConfig.b("supportEncodedStreams");
        this.handleRedirections = defaultConfig.b("handleRedirections");
        this.charset = defaultConfig.e("charset");
        // These fields override the defaults in FeatureFlags with the values from the
        // configuration.
        this.handleHttpErrors = defaultConfig.b("handleHttpErrors");
        this.enableXmlSupport = defaultConfig.b("enableXmlSupport");
        this.enableLocalResourceSupport = defaultConfig.b("enableLocalResourceSupport");
        this.enableJsonSupport = defaultConfig.b("enableJsonSupport");
        this.enableCacheSupport = defaultConfig.b("enableCacheSupport");
        this.enableOfflineResourcesSupport = defaultConfig.b("enableOfflineResourcesSupport");
        a_2 offlineResourcesConfig = defaultConfig.f("offlineResources");
        this.manifestUri = offlineResourcesConfig.e("manifestURI");
        this.bundledResourcesPath = offlineResourcesConfig.e("bundledResourcesPath");
        this.localMappingFile = offlineResourcesConfig.e("localMappingFile");
        this.diskCacheStorageFileDir = offlineResourcesConfig.e("diskCacheStorageFileDir");
        this.diskCacheMaxStorageInBytes = offlineResourcesConfig.d("diskCacheMaxStorageInBytes");
        this.enableClientCertificate = defaultConfig.b("enableClientCertificate");
        this.keystoreFilename = defaultConfig.e("keystoreFilename");
        this.keystoreType = defaultConfig.e("keystoreType");
        this.keystorePassword = defaultConfig.e("keystorePassword");
        this.enableServerTrust = defaultConfig.b("enableServerTrust");
        this.serverCertificates = defaultConfig.e("serverCertificates");
        this.enableHttpAuthentication = defaultConfig.b("enableHttpAuthentication");
        // Every authentication entry is a string map. Its missing keys become null fields in
        // Credentials2.
        List<Map<String, String>> authenticationList = (List<Map<String, String>>) (List) defaultConfig.h("authentications");
        for (Map<String, String> authentication : authenticationList) {
            String url = authentication.get("url");
            String port = authentication.get("port");
            String username = authentication.get("username");
            String password = null;
            try {
                String obfuscatedPassword = authentication.get("passwordObfuscated");
                if (obfuscatedPassword != null) {
                    password = decryptPassword(obfuscatedPassword);
                }
            } catch (b_2.e e) {
            }
            if (password == null) {
                password = authentication.get("password");
            }
            Credentials2 credentials = new Credentials2(url, port, username, password);
            this.credentials.add(credentials);
        }
    }

    public static HttpConfiguration create(a_2 configBuilderCtx) {
        a_2 defaultHttpConfig = ConfigManager.getApplicationConfig().f("core.http.default-http-config");
        if (configBuilderCtx != null) {
            // The caller context is merged with the application defaults. Without a context, the
            // defaults are used as they are.
            defaultHttpConfig = configBuilderCtx.a(defaultHttpConfig);
        }
        return new HttpConfiguration(defaultHttpConfig);
    }

    static String decryptPassword(String password) {
        // Flag 2 is Base64.NO_WRAP. The input must be Base64 without line breaks.
        byte[] encryptedPassword = Base64.decode(password, 2);
        CipherConfig cipherConfig = CipherConfig.createDefault();
        String algorithm = cipherConfig.algorithm;
        String keyGenerator = cipherConfig.keyGenerator;
        int keyLength = cipherConfig.keyLength;
        int iterationCount = cipherConfig.iterationCount;
        int saltLength = cipherConfig.saltLength;
        // It keeps the default cipher parameters and forces the key type to "AES".
        CipherConfig aesCipherConfig = new CipherConfig(algorithm, "AES", keyGenerator, keyLength, iterationCount, saltLength);
        PasswordCipher encryptor = new PasswordCipher(aesCipherConfig);
        try {
            byte[] result = encryptor.decrypt(encryptedPassword, encryptionKey);
            Charset charsetUTF8 = Charset.forName("UTF-8");
            return new String(result, charsetUTF8);
        } catch (CryptoException e) {
            // A decryption failure is thrown unchecked here. That is why a keystore password that
            // cannot be decrypted fails SSL setup.
            throw new RuntimeException(e);
        }
    }

    /**
     * Serializable holder for the url, port, username and password of one authentication entry.
     */
    public static final class Credentials2 implements Serializable {
        final String password;
        final String port;
        final String url;
        final String username;

        public Credentials2(String url, String port, String username, String password) {
            this.url = url;
            this.port = port;
            this.username = username;
            this.password = password;
        }
    }
}
