/*
 * Writes a FullCard as type, alias, masked card number, expiry year, expiry month and card holder,
 * and reads the fields back in the same order. The two expiry values are ints placed between the
 * strings.
 */
package com.albedor.android.wemlin.tickets.serialization.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;

/**
 * Kryo serializer for {@link FullCard}.
 */
public final class TicketSerializer extends VersionedSerializer {

  /**
   * @see VersionedSerializer#readBody(Kryo, Input, int)
   */
  @Override
  public Object readBody(Kryo kryo, Input input, int version) {
    FullCard ticket = null;

    // A version of zero or below reads nothing and returns null.
    if (version > 0) {
      String type = input.readString();
      String alias = input.readString();
      String maskedCardNumber = input.readString();
      // The year is read before the month. Because both are ints, swapping the order on only one
      // side would silently exchange the two values.
      int expiryYear = input.readInt();
      int expiryMonth = input.readInt();
      String cardHolder = input.readString();

      ticket = new FullCard(type, alias, maskedCardNumber, expiryYear, expiryMonth, cardHolder);
    }
    return ticket;
  }

  /**
   * @see VersionedSerializer#writeBody(Kryo, Output, Object)
   */
  @Override
  public void writeBody(Kryo kryo, Output output, Object object) {
    FullCard ticket = (FullCard) object;
    output.writeString(ticket.type);
    output.writeString(ticket.alias);
    output.writeString(ticket.maskedCardNumber);
    // These follow the same order as readBody, and both expiry fields use writeInt to match its
    // readInt calls.
    output.writeInt(ticket.expiryYear);
    output.writeInt(ticket.expiryMonth);
    output.writeString(ticket.cardHolder);
  }

}
