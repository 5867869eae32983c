/*
 * Writes an AgencyListDescriptor as a count followed by one record per agency: the agency string,
 * then its NumberOfZones and ZoneSetDescriptor through Kryo's serializers for those classes.
 * readBody must consume the fields in exactly the order writeBody emits them, and it ignores the
 * version argument.
 */
package com.albedor.android.wemlin.tickets.serialization;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.model2.AgencyDescriptor;
import com.albedor.android.wemlin.tickets.model2.AgencyListDescriptor;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.ZoneSetDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Kryo serializer for {@link AgencyListDescriptor}.
 */
final class TicketListSerializer extends VersionedSerializer {

  /**
   * @see VersionedSerializer#readBody(Kryo, Input, int)
   */
  @Override
  public Object readBody(Kryo kryo, Input input, int version) {
    int agencyMapTotalLength = input.readInt();
    List<AgencyDescriptor> agencyMap = new ArrayList<AgencyDescriptor>();
    // A count of zero yields an empty list, and a negative count also skips the loop.
    for (int i = 0; i < agencyMapTotalLength; i++) {
      String t = input.readString();
      NumberOfZones n = kryo.readObject(input, NumberOfZones.class);
      ZoneSetDescriptor z = kryo.readObject(input, ZoneSetDescriptor.class);
      agencyMap.add(new AgencyDescriptor(t, n, z));
    }
    return new AgencyListDescriptor(agencyMap);
  }

  /**
   * @see VersionedSerializer#writeBody(Kryo, Output, Object)
   */
  @Override
  public void writeBody(Kryo kryo, Output output, Object object) {
    AgencyListDescriptor t = (AgencyListDescriptor) object;
    output.writeInt(t.agencies.size());
    for (AgencyDescriptor descr : t.agencies) {
      output.writeString(descr.agency);
      // writeObject stores no class tag, so readBody must ask for the same concrete classes,
      // NumberOfZones and then ZoneSetDescriptor.
      kryo.writeObject(output, descr.numberOfZonesDescriptor);
      kryo.writeObject(output, descr.getZoneSetDescriptor());
    }
  }
}
