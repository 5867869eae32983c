/*
 * Saves the object store encrypted, with the device id as the password and the default cipher
 * config. The salt and initialization vector of each save go Base64 encoded into private shared
 * preferences named after the store file. Loading reads them back, so the encrypted file alone
 * cannot be decrypted without the matching preferences.
 */
package com.albedor.android.wemlin.tickets.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.crypto.CipherConfig;
import com.albedor.android.girders.core.crypto.CryptoException;
import com.albedor.android.girders.core.crypto.EncryptionParams;
import com.albedor.android.girders.core.crypto.PasswordCipher;
import com.albedor.android.girders.core.persistence.EncryptedObjectStore;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.girders.core.serialization.stream.Serializer2;
import com.albedor.android.wemlin.tickets.model.MessageLogger;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Encrypted object store whose password is the device id. The salt and initialization vector of
 * the last save are kept in the shared preferences named after the file.
 */
public final class EncryptedStorage extends EncryptedObjectStore {

    /**
     * These key names are what is on the device, so renaming them loses the parameters of stores
     * that already exist.
     */
    private static final String SALT_KEY = "salt";
    private static final String INITIALIZATION_VECTOR_KEY = "iv";

    private final String fileName;
    /**
     * This preferences file has the same name as the store file and holds only the salt and the
     * initialization vector.
     */
    private final SharedPreferences metadata;
    private final MessageLogger log;

    /**
     * Uses the application instance as its context, so that instance must exist before this
     * constructor runs.
     */
    public EncryptedStorage(final String fileName, final Serializer2 serializer, final String deviceId,
                            final MessageLogger log) {
        this(fileName, GirdersApplication.getInstance(), serializer, deviceId, log);
    }

    public EncryptedStorage(final String fileName, final Context context, final Serializer2 serializer,
                            final String deviceId, final MessageLogger log) {
        // The device id, encoded as UTF-8, is the cipher password, so the same device id is needed
        // to read the store again.
        super(fileName, serializer, new PasswordCipher(CipherConfig.createDefault()),
                deviceId.getBytes(Charset.forName("UTF-8")));
        this.fileName = fileName;
        this.metadata = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.log = log;
    }

    /**
     * Returns all key-value pairs of the store.
     */
    public Map<String, Object> getAll() throws StoreException {
        // Returns the whole decrypted map, with every key the store holds.
        return load();
    }

    @Override
    public void setMetadata(final EncryptionParams newMetadata) throws CryptoException {
        // commit writes synchronously, so the new salt and vector are on disk when this returns.
        // NO_WRAP keeps each value on a single line.
        metadata.edit()
                .putString(SALT_KEY, Base64.encodeToString(newMetadata.salt, Base64.NO_WRAP))
                .putString(INITIALIZATION_VECTOR_KEY,
                        Base64.encodeToString(newMetadata.initializationVector, Base64.NO_WRAP))
                .commit();
    }

    @Override
    public EncryptionParams getMetadata() throws CryptoException {
        final String salt = metadata.getString(SALT_KEY, null);
        final String initializationVector = metadata.getString(INITIALIZATION_VECTOR_KEY, null);
        // If either value is missing, for example when the store was never saved or the
        // preferences were cleared, the store cannot be decrypted and is reported as a crypto
        // failure.
        if (salt == null || initializationVector == null) {
            final IllegalStateException missing =
                    new IllegalStateException("No encryption parameters stored for " + fileName);
            log.logError("EncryptedStorage", missing.getMessage(), missing);
            // The IllegalStateException is logged and then becomes the cause of the
            // CryptoException, so callers only have to handle the checked type.
            throw new CryptoException(missing);
        }
        // Decoding uses the same NO_WRAP flag as the encoding in setMetadata.
        return new EncryptionParams(Base64.decode(salt, Base64.NO_WRAP),
                Base64.decode(initializationVector, Base64.NO_WRAP));
    }
}
