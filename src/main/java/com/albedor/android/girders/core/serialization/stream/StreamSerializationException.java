package com.albedor.android.girders.core.serialization.stream;

import com.albedor.android.girders.core.serialization.SerializationException;

/**
 * Exception thrown in case of exceptions to I/O comming from serialization or deserialization of objects via the
 * {@link AbstractStreamSerializer} class.
 */
public final class StreamSerializationException extends SerializationException {

	/**
	 * Wraps the underlying I/O failure together with the object being read or written.
	 */
	public StreamSerializationException(final Throwable throwable, final Object serializedObject) {
		super(throwable, serializedObject);
	}

}
