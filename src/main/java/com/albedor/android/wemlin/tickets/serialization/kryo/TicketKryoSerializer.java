/*
 * Writes a TileConfiguration as its tile type with its class, two strings and a boolean, and
 * readBody rebuilds one from the same sequence when the version is above zero.
 */
package com.albedor.android.wemlin.tickets.serialization.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;

/**
 * Serializes a {@link TileConfiguration} with Kryo.
 *
 */
public final class TicketKryoSerializer extends VersionedSerializer {


  /**
   * Field order here must match readBody exactly: tile type, ticket type id, label, default flag.
   */
  @Override
  public final void writeBody(Kryo kryo, Output output, Object object) {
    TileConfiguration tileConfiguration =  (TileConfiguration) object;
    // writeClassAndObject records the class along with the value, so readClassAndObject can
    // restore the tile type without a fixed target type.
    kryo.writeClassAndObject(output, tileConfiguration.tileType);
    output.writeString(tileConfiguration.ticketTypeId);
    output.writeString(tileConfiguration.label);
    output.writeBoolean(tileConfiguration.isDefault);
  }

  @Override
  public final Object readBody(Kryo kryo, Input input, int version) {
    TileConfiguration tileConfiguration = null;
    // nothing is read for version 0
    if (version > 0) {
      TileConfiguration.TileType tileType = (TileConfiguration.TileType) kryo.readClassAndObject(input);
      String tileTicketTypeId = input.readString();
      String tileDefaultValidityCategoryId = input.readString();
      boolean tileExpanded = input.readBoolean();
      // The second string read becomes the constructor's second argument and the boolean its
      // third, with the tile type passed last.
      tileConfiguration = new TileConfiguration(tileTicketTypeId, tileDefaultValidityCategoryId, tileExpanded, tileType);
    }    
    // Stays null for version zero or below, so no bytes are consumed in that case.
    return tileConfiguration;
  }

}
