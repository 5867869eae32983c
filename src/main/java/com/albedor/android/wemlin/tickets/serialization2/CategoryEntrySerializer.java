/*
 * Serializes a ZoneSetDescriptor as two values: its zone set joined into one ";"-separated string,
 * then a nullable Integer zone count. The stored version is ignored when reading.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.model.MessageLogger;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;

public final class CategoryEntrySerializer extends VersionedSerializer {

	private final MessageLogger log;

	public CategoryEntrySerializer(final MessageLogger log) {
		this.log = log;
	}

	@Override
	public final Object readBody(final Kryo kryo, final Input input, final int version) {
		// The string parsed here is the one produced by join(";") in writeBody, so both sides must
		// agree on the separator.
		final TicketZoneSet zoneSet = TicketZoneSet.parse(input.readString());
		// readObjectOrNull pairs with writeObjectOrNull, so a null zone count survives the round
		// trip as null rather than failing.
		final Integer numberOfZones = kryo.readObjectOrNull(input, Integer.class);
		return new ZoneSetDescriptor(zoneSet, numberOfZones);
	}

	@Override
	public final void writeBody(final Kryo kryo, final Output output, final Object object) {
		final ZoneSetDescriptor zsd = (ZoneSetDescriptor) object;
		output.writeString(zsd.zoneSet.join(";"));
		kryo.writeObjectOrNull(output, zsd.getNumberOfZones(), Integer.class);
	}

}
