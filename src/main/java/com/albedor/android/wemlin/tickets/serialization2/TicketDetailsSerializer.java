/*
 * Serializes a MultiCardTicket. The stream holds fixed strings and numbers, then class-tagged
 * dates, a prototype ticket, the used-rides list and the validity-text map. Finally come a sort
 * index and two logo URLs that readBody only reads when the stored version is high enough.
 * writeBody always emits those trailing fields, so its output matches the reader's layout for
 * version 3 or above.
 */
package com.albedor.android.wemlin.tickets.serialization2;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;

import java.util.Date;
import java.util.List;
import java.util.Map;

public final class TicketDetailsSerializer extends VersionedSerializer {

	@Override
	public final Object readBody(Kryo kryo, final Input input, final int version) {
		final String orderId = input.readString();
		final String code = input.readString();
		final String transferCode = input.readString();
		final float price = input.readFloat();
		final int totalRides = input.readInt();
		// Dates and the following objects are written with their classes, so null values and
		// concrete subtypes are restored without extra markers.
		final Date validFrom = (Date) kryo.readClassAndObject(input);
		final Date validTo = (Date) kryo.readClassAndObject(input);
		// The prototype is itself a ticket object, decoded through whichever serializer Kryo has
		// registered for its class.
		final PurchasedTicketBase prototype = (PurchasedTicketBase) kryo.readClassAndObject(input);
		final List usedRides = (List) kryo.readClassAndObject(input);
		final Map validityText = (Map) kryo.readClassAndObject(input);
		// fields appended in later model versions
		long sortIndex = 0;
		String leftLogoImageUrl = null;
		String rightLogoImageUrl = null;
		// Data stored under version 1 stops after the map, so sortIndex keeps its default of 0.
		// Data stored under version 2 reads the long here but leaves both URLs null.
		if (version >= 2) {
			sortIndex = input.readLong();
		}
		if (version >= 3) {
			leftLogoImageUrl = input.readString();
			rightLogoImageUrl = input.readString();
		}
		// The constructor takes prototype before the dates and price, which differs from the
		// stream order. This is safe because everything was already read into locals.
		return new MultiCardTicket(orderId, code, transferCode, prototype, validFrom, validTo, price, totalRides,
				usedRides, validityText, sortIndex, leftLogoImageUrl, rightLogoImageUrl);
	}

	@Override
	public final void writeBody(Kryo kryo, final Output output, final Object object) {
		final MultiCardTicket ticketDetails = (MultiCardTicket) object;
		output.writeString(ticketDetails.orderId);
		// code2, validFrom2 and validTo2 are the fields that readBody passes back into the
		// constructor as code, validFrom and validTo.
		output.writeString(ticketDetails.code2);
		output.writeString(ticketDetails.transferCode);
		output.writeFloat(ticketDetails.price);
		output.writeInt(ticketDetails.totalRides);

		kryo.writeClassAndObject(output, ticketDetails.validFrom2);
		kryo.writeClassAndObject(output, ticketDetails.validTo2);
		kryo.writeClassAndObject(output, ticketDetails.prototype);
		kryo.writeClassAndObject(output, ticketDetails.getUsedRides());
		kryo.writeClassAndObject(output, ticketDetails.validityText);

		output.writeLong(ticketDetails.sortIndex);
		// Kryo's writeString accepts null, so a ticket without logo URLs round-trips them as null.
		output.writeString(ticketDetails.leftLogoImageUrl);
		output.writeString(ticketDetails.rightLogoImageUrl);
	}
}
