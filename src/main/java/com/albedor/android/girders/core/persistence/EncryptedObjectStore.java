package com.albedor.android.girders.core.persistence;

import com.albedor.android.girders.core.crypto.CryptoException;
import com.albedor.android.girders.core.crypto.EncryptionParams;
import com.albedor.android.girders.core.crypto.EncryptionResult;
import com.albedor.android.girders.core.crypto.PasswordCipher;
import com.albedor.android.girders.core.serialization.stream.Serializer2;

import java.util.Map;

/**
 * Object store that encrypts its data with a password before saving and decrypts it after loading.
 */
public abstract class EncryptedObjectStore extends ObjectStore {

	private final PasswordCipher encryption;

	private byte[] password;

	/** The params of the ciphertext that save is writing; stored once the file is written. */
	private EncryptionParams pendingMetadata;

	public EncryptedObjectStore(final String filename, final Serializer2 serializer,
			final PasswordCipher encryption, final byte[] password) {
		super(filename, serializer);
		this.encryption = encryption;
		this.password = password;
	}

	@Override
	protected final byte[] processForSave(final byte[] objectData) {
		EncryptionResult encryptionResult;
		try {
			// The params belong to this exact ciphertext; a later load needs them to decrypt it.
			encryptionResult = encryption.encrypt(objectData, password);
			pendingMetadata = encryptionResult.params;
			return encryptionResult.encryptedData;
		} catch (final CryptoException ex) {
			// Wrapped as unchecked because the overridden hook declares no checked exceptions;
			// ObjectStore.save catches it and rethrows it as StoreException.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void save(final Map<String, Object> objects) throws StoreException {
		super.save(objects);
		try {
			// Only now is the new ciphertext in the file; a failed write keeps the old params,
			// which still decrypt the old file.
			setMetadata(pendingMetadata);
		} catch (final CryptoException ex) {
			throw new StoreException(ex);
		}
	}

	@Override
	protected final byte[] processForLoad(final byte[] objectData) {
		try {
			// Decryption uses whatever params the last setMetadata stored; the data and the
			// metadata have to come from the same save.
			return encryption.decryptWithParams(objectData, getMetadata(), password);
		} catch (final CryptoException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Called once on every save with the params of the new ciphertext; getMetadata must return
	 * them on the next load.
	 */
	public abstract void setMetadata(EncryptionParams newMetadata) throws CryptoException;

	public abstract EncryptionParams getMetadata() throws CryptoException;

}
