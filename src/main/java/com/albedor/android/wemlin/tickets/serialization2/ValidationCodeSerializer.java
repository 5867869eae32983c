/*
 * Serializes a TicketCode as two strings, its type followed by its payload, with no version
 * header.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.model2.TicketCode;

public final class ValidationCodeSerializer extends Serializer {

	@Override
	public final Object read(Kryo kryo, final Input input, final Class type) {
		// Java evaluates arguments left to right, so the first string read becomes the type and
		// the second the payload, matching write's order.
		return new TicketCode(input.readString(), input.readString());
	}

	@Override
	public final void write(Kryo kryo, final Output output, final Object object) {
		final TicketCode code = (TicketCode) object;
		// writeString accepts null, so a missing type or payload is stored and read back as null.
		output.writeString(code.type);
		output.writeString(code.payload);
	}

}
