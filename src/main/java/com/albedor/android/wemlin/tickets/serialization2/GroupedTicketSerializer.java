/*
 * Serializes a Purchase as its order id, two long timestamps and its ticket list. The list is
 * written with its class so Kryo can rebuild the list type and each ticket through their
 * registered serializers.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;

import java.util.List;

public final class GroupedTicketSerializer extends VersionedSerializer {

	@Override
	public final Object readBody(Kryo kryo, final Input input, final int version) {
		final String orderId = input.readString();
		final long serverTime = input.readLong();
		final long storedTime = input.readLong();
		final List tickets = (List) kryo.readClassAndObject(input);
		// The constructor takes the tickets second, unlike the stream order. Reordering the reads
		// above to match would corrupt decoding.
		return new Purchase(orderId, tickets, serverTime, storedTime);
	}

	@Override
	public final void writeBody(Kryo kryo, final Output output, final Object object) {
		final Purchase purchase = (Purchase) object;
		output.writeString(purchase.orderId);
		output.writeLong(purchase.serverTime);
		output.writeLong(purchase.storedTime);
		// The list goes last and class-tagged, so readBody can cast whatever Kryo returns to List
		// without knowing the concrete type.
		kryo.writeClassAndObject(output, purchase.tickets);
	}

}
