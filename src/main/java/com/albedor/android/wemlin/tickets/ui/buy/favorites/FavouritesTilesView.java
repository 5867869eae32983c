package com.albedor.android.wemlin.tickets.ui.buy.favorites;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.ui.service.common.DefaultFavouriteTile;

import java.util.List;

/**
 * The row of favourite tiles on the buy screen. A tile holding a favourite orders it; an empty
 * tile lets the user choose one. A long click offers to change or reset the tile. The result of a
 * choice (request code 987) comes back through {@link #handleActivityResult(int, int, Intent)}
 * and is then labelled by the user.
 */
public final class FavouritesTilesView {

	private static final String SECTION = "favorites";

	private final Fragment fragment;
	private final ViewGroup container;
	private final TileSelectionListener tileSelectionListener;

	public FavouritesTilesView(final Fragment fragment, final ViewGroup container,
			final TileSelectionListener tileSelectionListener) {
		this.fragment = fragment;
		this.container = container;
		this.tileSelectionListener = tileSelectionListener;
	}

	/**
	 * @return the favourite tiles, with defaults in the slots nothing was stored for
	 */
	public static List<TileConfiguration> getFavourites() {
		return TicketsApplication.getInstance2().getTileConfigurationProvider().getTileConfigurations(SECTION);
	}

	/**
	 * Replaces the tiles shown by one button for each given tile.
	 */
	public void renderTiles(final List<TileConfiguration> tiles) {
		container.removeAllViews();
		int tileIndex = 0;
		for (final TileConfiguration tile : tiles) {
			tileIndex++;
			final int index = tileIndex;
			final Button button = new Button(container.getContext());
			button.setText(tile.label);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (tile instanceof DefaultFavouriteTile) {
						FavoritesFlowManager.startFavoriteSelection(fragment, null, index, tile);
					} else {
						TicketsApplication app = TicketsApplication.getInstance2();
						app.getFavoritesFlowManager().onFavoriteTileClicked(fragment.getActivity(), tile, SECTION, index,
								app.getTicketCatalog().isExpressEnabled());
					}
				}
			});
			button.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					showTileActions(button, index, tile);
					return true;
				}
			});
			container.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	/**
	 * Offers "change" (choose another favourite) and "reset" (back to the default) for a tile.
	 */
	final void showTileActions(final View anchor, final int tileIndex, final TileConfiguration tile) {
		final ListPopupWindow popup = new ListPopupWindow(anchor.getContext());
		popup.setAnchorView(anchor);
		popup.setAdapter(TicketsApplication.createListItemAdapter(fragment.getActivity()));
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				popup.dismiss();
				if (position == 0) {
					FavoritesFlowManager.startFavoriteSelection(fragment, null, tileIndex, tile);
				} else {
					FavoritesFlowManager.resetFavoriteTile(SECTION, tileIndex);
					final List<TileConfiguration> favourites = getFavourites();
					renderTiles(favourites);
					tileSelectionListener.onTileSelected(favourites.get(tileIndex - 1));
				}
			}
		});
		popup.show();
	}

	/**
	 * Takes the favourite chosen for a tile and asks the user for its label.
	 */
	public void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode != 987) {
			return;
		}
		final Ticket ticket = FavoritesFlowManager.getTicketFromResult(data);
		final int tileIndex = FavoritesFlowManager.getTileIndex(data);
		TicketsApplication.getInstance2().getFavoritesFlowManager().showRenameFavoriteDialog(fragment.getActivity(), SECTION,
				tileIndex, ticket, null, new TileSelectionListener() {
					@Override
					public void onTileSelected(final TileConfiguration tileConfiguration) {
						renderTiles(getFavourites());
						tileSelectionListener.onTileSelected(tileConfiguration);
					}
				});
	}
}
