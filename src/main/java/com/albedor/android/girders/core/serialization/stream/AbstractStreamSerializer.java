package com.albedor.android.girders.core.serialization.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Base serializer that handles byte arrays by delegating to the stream based read and write methods.
 */
public abstract class AbstractStreamSerializer implements Serializer2 {

	/**
	 * This is only the initial capacity of the output buffer; it grows as needed, so larger
	 * objects still serialize.
	 */
	public int bufferSize = 2048;

	@Override
	public final Object deserialize(final byte[] bytes) throws StreamSerializationException {
		// In-memory streams, so there is nothing to close.
		final ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
		return readObject(byteInputStream);
	}

	@Override
	public final byte[] serialize(final Object objectToSerialize) throws StreamSerializationException {
		final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream(bufferSize);
		writeObject(byteOutputStream, objectToSerialize);
		return byteOutputStream.toByteArray();
	}

}
