/*
 * Writes a CardBase as its type and alias strings and reads them back in the same order.
 */
package com.albedor.android.wemlin.tickets.serialization.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;

/**
 * Kryo serializer for {@link CardBase}.
 */
public final class CodeSerializer extends VersionedSerializer {

  /**
   * @see VersionedSerializer#readBody(Kryo, Input, int)
   */
  @Override
  public Object readBody(Kryo kryo, Input input, int version) {
    CardBase ticket = null;

    // A version of zero or below consumes no input and returns null.
    if (version > 0) {
      String type = input.readString();
      String alias = input.readString();  

      ticket = new CardBase(type, alias);
    }
    return ticket;
  }

  /**
   * @see VersionedSerializer#writeBody(Kryo, Output, Object)
   */
  @Override
  public void writeBody(Kryo kryo, Output output, Object object) {
    CardBase ticket = (CardBase) object;
    // The order here must match readBody: type first, then alias.
    output.writeString(ticket.type);
    output.writeString(ticket.alias);
  }
}
