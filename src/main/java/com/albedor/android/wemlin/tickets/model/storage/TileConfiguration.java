/*
 * Immutable description of one tile: the ticket type it shows, its label, whether it is the
 * default and whether it is a ticket or a station tile. It reports format version 1 through
 * Versioned.
 */
package com.albedor.android.wemlin.tickets.model.storage;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.serialization.Versioned;

import java.io.Serializable;

public class TileConfiguration
        implements Versioned, Serializable {
    public final String ticketTypeId;
    public final String label;
    public final boolean isDefault;
    public final TileType tileType;

    /**
     * The ticket type id and the label must be non-null; type is not checked and may be null.
     */
    public TileConfiguration(String aTicketTypeId, String aLabel, boolean isDefault, TileType type) {
        Preconditions.checkNotNull(aTicketTypeId);
        Preconditions.checkNotNull(aLabel);
        this.ticketTypeId = aTicketTypeId;
        this.label = aLabel;
        this.isDefault = isDefault;
        this.tileType = type;
    }

    @Override
    public final int getVersion() {
        return 1;
    }

    public static enum TileType {
        WITH_TICKET,
        WITH_STATION;

        private TileType() {
        }
    }
}
