/*
 * Contract for converting objects to and from bytes, either as whole byte arrays or through
 * streams. Every method reports its failures as StreamSerializationException.
 */
package com.albedor.android.girders.core.serialization.stream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Marshaller handling byte streams for serialization and (from- to) objects deserialization.
 */
public interface Serializer2 {
	public Object deserialize(byte[] bytes) throws StreamSerializationException;

	public byte[] serialize(Object objectToSerialize) throws StreamSerializationException;

	public Object readObject(InputStream source) throws StreamSerializationException;

	public void writeObject(OutputStream target, Object objectToSerialize) throws StreamSerializationException;
}
