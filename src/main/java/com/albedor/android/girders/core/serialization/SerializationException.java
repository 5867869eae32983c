/*
 * Abstract checked base for serialization failures; the cause form also keeps the object being
 * processed, and the message form leaves it null.
 */
package com.albedor.android.girders.core.serialization;

public abstract class SerializationException extends Exception {

	private final Object serializedObject;

	@SuppressWarnings("unused")
	public SerializationException(final String detailMessage) {
		super(detailMessage);
		serializedObject = null;
	}

	public SerializationException(final Throwable throwable, final Object serializedObject) {
		super(throwable);
		this.serializedObject = serializedObject;
	}

}
