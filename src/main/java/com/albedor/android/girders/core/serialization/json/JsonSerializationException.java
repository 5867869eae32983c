package com.albedor.android.girders.core.serialization.json;

import com.albedor.android.girders.core.serialization.SerializationException;

/**
 * {@link Exception} thrown in case of JSON serialization or deserialization errors.
 *
 */
public final class JsonSerializationException extends SerializationException {

	/**
	 * Passes both the cause and the object being serialized or deserialized to the base class.
	 */
	public JsonSerializationException(final Throwable throwable, final Object serializedObject) {
		super(throwable, serializedObject);
	}

	@SuppressWarnings("unused")
	public JsonSerializationException(final String message) {
		super(message);
	}

}
