/*
 * Maps station records into StationInfo objects in two directions: convert1 copies a Station's
 * public fields (id, name, place, latitude, longitude, zone), and convert2 copies an existing
 * StationInfo through its getters. In both, a subtype that carries an extra value is rebuilt as a
 * NearbyStation that wraps the plain copy.
 */
package com.albedor.android.wemlin.tickets.migration.converters.station;

import ch.tickets.core.api.shared.model.station.data.NumberedStation;
import ch.tickets.core.api.shared.model.station.data.Station;

import com.albedor.android.wemlin.tickets.stationdata.NearbyStation;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;

public class StationConverter extends
        DataConverter<Station, com.albedor.android.wemlin.tickets.stationdata.StationInfo, StationInfo> {

    @Override
    public boolean shouldConvert1(Object data) {
        return data instanceof Station;
    }

    @Override
    public boolean shouldConvert2(Object data) {
        return data instanceof com.albedor.android.wemlin.tickets.stationdata.StationInfo;
    }

    @Override
    public StationInfo convert1(Station data) throws ConversionException {
        StationInfo result = new StationInfo(data.stationId, data.name, data.place,
                data.latitude, data.longitude, data.zone);

        // A NumberedStation's index becomes the NearbyStation's second argument, so numbered
        // stations keep that value; any other Station stays a plain StationInfo.
        if (data instanceof NumberedStation) {
            NumberedStation old = (NumberedStation)data;
            result = new NearbyStation(result, old.index);
        }

        return result;
    }

    @Override
    public StationInfo convert2(com.albedor.android.wemlin.tickets.stationdata.StationInfo data)
            throws ConversionException {
        StationInfo result = new StationInfo(data.getId(), data.getName(), data.getPlace(),
                data.getLatitude(), data.getLongitude(), data.getZone());
        
        // A NearbyStation keeps its distance in the copy; without this branch the result would
        // drop to a plain StationInfo.
        if (data instanceof com.albedor.android.wemlin.tickets.stationdata.NearbyStation) {
            com.albedor.android.wemlin.tickets.stationdata.NearbyStation old =
                (com.albedor.android.wemlin.tickets.stationdata.NearbyStation)data;
            result = new NearbyStation(result, old.getDistance());
        }
        
        return result;
    }

}
