package com.albedor.android.wemlin.tickets.ui.buy.favorites;

import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;

/**
 * Told about the tile configuration that was chosen or stored for a tile.
 */
public interface TileSelectionListener {

	/**
	 * @param tileConfiguration the configuration now held by the tile
	 */
	void onTileSelected(TileConfiguration tileConfiguration);
}
