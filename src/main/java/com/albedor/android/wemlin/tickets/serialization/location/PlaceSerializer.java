/*
 * Writes a StationInfo as id, name, place, latitude, longitude, zone and shortName, and reads the
 * fields back in that same order. readBody uses the stored version to decide whether shortName is
 * present, so streams written without it stay readable.
 */
package com.albedor.android.wemlin.tickets.serialization.location;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.serialization.VersionedSerializer;

/**
 * Station info serializer
 */
public final class PlaceSerializer extends VersionedSerializer {

  /**
   * @see VersionedSerializer#readBody(Kryo, Input, int)
   */
  @Override
  public Object readBody(Kryo kryo, Input input, int version) {
    String id = input.readString();
    String name = input.readString();
    String place = input.readString();
    double latitude = input.readDouble();
    double longitude = input.readDouble();
    String zone = input.readString();
    // For version 1 or lower the shortName field is absent and stays null. For example, version 1
    // reads six fields and version 2 reads seven.
    String shortName = null;
    if (version >= 2) {
      shortName = input.readString();
    }
    return new StationInfo(id, name, place, latitude, longitude, zone, shortName);
  }

  /**
   * @see VersionedSerializer#writeBody(Kryo, Output, Object)
   */
  @Override
  public void writeBody(Kryo kryo, Output output, Object object) {
    StationInfo place = (StationInfo) object;
    output.writeString(place.id);
    output.writeString(place.name);
    output.writeString(place.place);
    output.writeDouble(place.latitude);
    output.writeDouble(place.longitude);
    output.writeString(place.zone);
    // This is written unconditionally and matches the version >= 2 branch of readBody.
    output.writeString(place.shortName);
  }
}
