package com.albedor.android.girders.core.network.http;

import android.util.Base64;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigException;
import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.girders.core.crypto.CipherConfig;
import com.albedor.android.girders.core.crypto.CryptoException;
import com.albedor.android.girders.core.crypto.PasswordCipher;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
    /**
     * Filled by the constructor with one entry for each item of the authentications list, in list
     * order.
     */
    final List<Credentials2> credentials = new ArrayList<>();
    final boolean enableClientCertificate;
    final boolean enableServerTrust;
    final boolean enableHttpAuthentication;

    private HttpConfiguration(Config defaultConfig) {
        this.maxConnectionsPerRoute = defaultConfig.getInt("maxConnectionsPerRoute");
        this.maxConnectionsTotal = defaultConfig.getInt("maxConnectionsTotal");
        this.connectionTimeout = defaultConfig.getInt("connectionTimeout");
        this.socketTimeout = defaultConfig.getInt("socketTimeout");
        this.supportEncodedStreams = defaultConfig.getBoolean("supportEncodedStreams");
        this.handleRedirections = defaultConfig.getBoolean("handleRedirections");
        this.charset = defaultConfig.getString("charset");
        this.handleHttpErrors = defaultConfig.getBoolean("handleHttpErrors");
        this.enableXmlSupport = defaultConfig.getBoolean("enableXmlSupport");
        this.enableLocalResourceSupport = defaultConfig.getBoolean("enableLocalResourceSupport");
        this.enableJsonSupport = defaultConfig.getBoolean("enableJsonSupport");
        this.enableCacheSupport = defaultConfig.getBoolean("enableCacheSupport");
        this.enableOfflineResourcesSupport = defaultConfig.getBoolean("enableOfflineResourcesSupport");
        // Five settings live under the nested offlineResources object rather than at the top
        // level, and getConfig throws if that object is absent.
        Config offlineResourcesConfig = defaultConfig.getConfig("offlineResources");
        this.manifestUri = offlineResourcesConfig.getString("manifestURI");
        this.bundledResourcesPath = offlineResourcesConfig.getString("bundledResourcesPath");
        this.localMappingFile = offlineResourcesConfig.getString("localMappingFile");
        this.diskCacheStorageFileDir = offlineResourcesConfig.getString("diskCacheStorageFileDir");
        this.diskCacheMaxStorageInBytes = offlineResourcesConfig.getLong("diskCacheMaxStorageInBytes");
        this.enableClientCertificate = defaultConfig.getBoolean("enableClientCertificate");
        this.keystoreFilename = defaultConfig.getString("keystoreFilename");
        this.keystoreType = defaultConfig.getString("keystoreType");
        this.keystorePassword = defaultConfig.getString("keystorePassword");
        this.enableServerTrust = defaultConfig.getBoolean("enableServerTrust");
        this.serverCertificates = defaultConfig.getString("serverCertificates");
        this.enableHttpAuthentication = defaultConfig.getBoolean("enableHttpAuthentication");
        // getAnyRefList returns plain Java values, so the cast is unchecked and each entry is
        // assumed to be a map from string keys to string values.
        List<Map<String, String>> authenticationList = (List<Map<String, String>>) (List) defaultConfig.getAnyRefList("authentications");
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
            } catch (ConfigException.Missing e) {
            }
            if (password == null) {
                password = authentication.get("password");
            }
            Credentials2 credentials = new Credentials2(url, port, username, password);
            this.credentials.add(credentials);
        }
    }

    /**
     * With a null argument the defaults are used alone. Otherwise keys set by the caller win and
     * every omitted key comes from the defaults. For example, a caller config holding only
     * socketTimeout keeps all other default values.
     */
    public static HttpConfiguration create(Config configBuilderCtx) {
        Config defaultHttpConfig = ConfigManager.getApplicationConfig().getConfig("core.http.default-http-config");
        if (configBuilderCtx != null) {
            defaultHttpConfig = configBuilderCtx.withFallback(defaultHttpConfig);
        }
        return new HttpConfiguration(defaultHttpConfig);
    }

    /**
     * Base64-decodes the input, then decrypts it with a PasswordCipher built from the default
     * cipher settings but with AES as the second CipherConfig argument, using the class's fixed
     * key. The plaintext is read as UTF-8. A CryptoException is rethrown unchecked, so a bad value
     * fails whatever construction called this.
     */
    static String decryptPassword(String password) {
        byte[] encryptedPassword = Base64.decode(password, 2);
        CipherConfig cipherConfig = CipherConfig.createDefault();
        String algorithm = cipherConfig.algorithm;
        String keyGenerator = cipherConfig.keyGenerator;
        int keyLength = cipherConfig.keyLength;
        int iterationCount = cipherConfig.iterationCount;
        int saltLength = cipherConfig.saltLength;
        CipherConfig aesCipherConfig = new CipherConfig(algorithm, "AES", keyGenerator, keyLength, iterationCount, saltLength);
        PasswordCipher encryptor = new PasswordCipher(aesCipherConfig);
        try {
            byte[] result = encryptor.decrypt(encryptedPassword, encryptionKey);
            Charset charsetUTF8 = Charset.forName("UTF-8");
            return new String(result, charsetUTF8);
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Serializable holder for one authentication entry. Any field is null when the entry lacks
     * that key.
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
