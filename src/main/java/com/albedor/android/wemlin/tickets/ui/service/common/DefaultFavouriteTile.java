/*
 * Supplies a placeholder tile configuration for the given tile type, with a fixed id, the
 * localized default favourite text and the flag set to true.
 */
package com.albedor.android.wemlin.tickets.ui.service.common;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;

public final class DefaultFavouriteTile extends TileConfiguration {

    public DefaultFavouriteTile(TileType type) {
        super("emptyId", TicketsApplication.getInstance2().getString(R.string.favourite_default_text), true, type);
    }

}
