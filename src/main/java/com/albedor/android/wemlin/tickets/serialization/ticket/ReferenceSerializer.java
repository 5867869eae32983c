/*
 * Writes a MaskedCard as its type, alias and maskedCardNumber strings and reads them back in that
 * order.
 */
package com.albedor.android.wemlin.tickets.serialization.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.cards.detailed.MaskedCard;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;

/**
 * Kryo serializer for {@link MaskedCard}.
 */
public final class ReferenceSerializer extends VersionedSerializer {

  /**
   * @see VersionedSerializer#readBody(Kryo, Input, int)
   */
  @Override
  public Object readBody(Kryo kryo, Input input, int version) {
    MaskedCard ticket = null;

    // A version of zero or below consumes nothing from the input and yields null.
    if (version > 0) {
      String type = input.readString();
      String alias = input.readString();
      String maskedCardNumber = input.readString();

      ticket = new MaskedCard(type, alias, maskedCardNumber);
    }
    return ticket;
  }

  /**
   * @see VersionedSerializer#writeBody(Kryo, Output, Object)
   */
  @Override
  public void writeBody(Kryo kryo, Output output, Object object) {
    MaskedCard ticket = (MaskedCard) object;
    // The order must stay type, alias, maskedCardNumber to match readBody.
    output.writeString(ticket.type);
    output.writeString(ticket.alias);
    output.writeString(ticket.maskedCardNumber);
  }
}
