/*
 * Serializes a NumberOfZones as its zone count, a single fixed-width int. The stored version is
 * ignored.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;

public final class TicketNumberSerializer extends VersionedSerializer {

	@Override
	public final Object readBody(Kryo kryo, final Input input, final int version) {
		return new NumberOfZones(input.readInt());
	}

	@Override
	public final void writeBody(final Kryo kryo, final Output output, final Object object) {
		// writeInt writes four bytes, which readInt in readBody reads back unchanged, including
		// zero or negative counts.
		output.writeInt(((NumberOfZones) object).zones);
	}
}
