package com.albedor.android.wemlin.tickets.ui.buy.favorites;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.girders.core.persistence.StoreException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model.order.BaseTicket;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.PrototypeOrder;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketWithEndStation;
import com.albedor.android.wemlin.tickets.stationdata.StationDataException;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.ui.buy.OrderOverviewActivity;
import com.albedor.android.wemlin.tickets.ui.buy.OrderOverviewParameters;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsActivity;
import com.albedor.android.wemlin.tickets.ui.service.common.TileConfigurationProvider;
import com.albedor.android.wemlin.tickets.ui.settings.SelectFavoriteTicketActivity;
import com.albedor.android.wemlin.tickets.ui.util.LineLimitFilter;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.albedor.android.wemlin.tickets.ui.util.SoftInputFocusListener;
import com.albedor.android.wemlin.tickets.ui.util.TextInputConfirmListener;
import com.google.common.base.Preconditions;

/**
 * The favorites flow manager contains all logic to behave correctly when either:
 * <ul>
 * 	<li>A tile configuration is chosen (via {@link #startFavoriteSelection(Fragment, Activity, int, TileConfiguration)})</li>
 * 	<li>A favourite (see above) or single ticket is chosen, which is used to start order overview.</li>
 * 	<li>The order overview is started with given default values.</li>
 * </ul>
 */
public final class FavoritesFlowManager {

	private static final String LOG_TAG = "FavoritesFlowManager";

	/**
	 * Shows a dialog to let the user choose a new label for his favorite.
	 * @param activity The activity.
	 */
	public final void showRenameFavoriteDialog(final Activity activity, 
			final String tileSection, final int tileIndex, final Ticket ticket,
			final TextWatcher textWatcher, final TileSelectionListener onFavoriteStoredListener) {
		Preconditions.checkNotNull(ticket);
		
		String ticketDefaultLabel = TicketsApplication.getInstance2().getTicketDescriptions().describeOrderTicket(ticket);
		String title = activity.getString(R.string.label_your_favorite_title);
		String text = activity.getString(R.string.apply_changes);

		MessageUtils.TextInputCallback callback = new MessageUtils.TextInputCallback() {
			
			@Override
			public void onInput(final String oldText, final String newText) {
				String actualLabel = newText;
				// An empty entry keeps the previous label rather than saving an empty one.
				if (TextUtils.isEmpty(newText)) {
					actualLabel = oldText;
				}
				// Tickets that have an end station are saved as station tiles, and all other
				// tickets as ticket tiles.
				TileConfiguration config = new TileConfiguration(ticket.getTypeName(), actualLabel, false,
						(ticket instanceof TicketWithEndStation) ? TileConfiguration.TileType.WITH_STATION
								: TileConfiguration.TileType.WITH_TICKET);
				
				try {
					TicketsApplication.getInstance2().getTileConfigurationStore().saveTile(tileSection, tileIndex, config);
				} catch (StoreException e) {
					Log.e(LOG_TAG, "Error saving tile configuration");
					MessageUtils.showMessage(activity, null, "Error saving favorite");
				}
				// The listener is notified even when saving failed, so the user interface can show
				// a label that was never stored.
				onFavoriteStoredListener.onTileSelected(config);
				
				// Track the change
				TicketsApplication.getInstance2().getAnalyticsTracker().tracker
						.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("favourites-change")
								.setLabel(String.valueOf(tileIndex)).build());
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);

		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_input_text, null);
		final EditText hint = (EditText) dialogView.findViewById(R.id.editText);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			hint.setTextColor(Color.WHITE);
		}
		String hintText = ticketDefaultLabel;
		// The prefilled text is cut to 100 characters to match the length filter below, because
		// setText is called before setFilters and so is not limited by it.
		if (hintText != null && hintText.length() > 100) {
			hintText = hintText.substring(0, 100);
		}
		hint.setText(hintText); // Limit text
		hint.setHint(ticketDefaultLabel);
		hint.setSelection(hint.getText().length());
		hint.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100), 
									new LineLimitFilter() });
		if (textWatcher != null) {
			hint.addTextChangedListener(textWatcher);
		}
        builder.setView(dialogView);
		
		// hintText, the possibly shortened label, is passed as the fallback old text used when the
		// user clears the field.
		builder.setPositiveButton(text, new TextInputConfirmListener(hint, callback, hintText));
		builder.setOnCancelListener(null);
		builder.setCancelable(true);
		
		AlertDialog dialog = builder.create();
		hint.setOnFocusChangeListener(new SoftInputFocusListener(dialog));
		
		dialog.show();
	}
	
	/**
	 * @param data The intent
	 * @return The tile index to update.
	 * @throws RuntimeException if the tile index argument is missing.
	 */
	public static int getTileIndex(final Intent data) {
		int tileIndex = data.getIntExtra("tileIndex", 0);
		// Tile indices start at 1, so a missing extra, which defaults to 0, or any negative value
		// throws.
		if (tileIndex <= 0) {
			throw new RuntimeException("Invalid tile index returned on onActivityResult");
		}
		return tileIndex; 
	}
	
	/**
	 * @param data The intent.
	 * @return The ticket returned in the intent.
	 */
	public static Ticket getTicketFromResult(final Intent data) {
		final Ticket result;
		StationInfo station = (StationInfo) data.getSerializableExtra("result_station");
		
		if (station != null) {
			// A returned station means a station tile was chosen, which becomes a second-class,
			// full-price ticket to that station; otherwise the chosen ticket object itself is
			// used.
			result = new TicketWithEndStation(TicketClass.SECOND, PriceType.FULL, false, station);
		} else {
			result = (Ticket) data.getSerializableExtra("favoriteTicket");
		}
		return result;
	}
	
	/**
	 * Called when a favorite tile configuration (which has a start station state) is clicked on.
	 * @param activity activity
	 * @param tileConfiguration the tile configuration to use 
	 * @param tileSection the section name of the tile
	 * @param tileIndex the tile index
	 * @param showDayPassSwitch whether the order overview shows the day pass switch
	 */
	public final void onFavoriteTileClicked(final Activity activity, final TileConfiguration tileConfiguration, 
			final String tileSection, final int tileIndex, final boolean showDayPassSwitch) {
		if (TicketsApplication.getInstance2().startStation == null) {
			Log.w(LOG_TAG, "Click on tile without start station selected");
		} else {
			Ticket orderTicket;
			
			try {
				TicketsApplication.getInstance2().getTileConfigurationProvider();
				orderTicket = TileConfigurationProvider.toTicket(tileConfiguration);
			} catch (StationDataException e) {
				// The station saved for the tile no longer exists; fall back to the default ticket.
				Log.w(LOG_TAG, "The saved station for a tile is was not found", e);
				// The fallback also resets the stored tile and may still return null, which the
				// null check below handles.
				orderTicket = resolveDefaultTicket(tileSection, tileIndex);
			}
			
			if (orderTicket == null) {
				MessageUtils.showMessage(activity, null, "The configured ticket is no longer available. Please choose a different one.");
			} else {
    			OrderOverviewParameters orderParams = new OrderOverviewParameters(orderTicket);
    			orderParams.showEndStation = true;
    			orderParams.showDayPassSwitch = showDayPassSwitch;
    			orderParams.showChildSwitchInsteadOfDiscounted = false;
    			orderParams.showClassSelectionWhenInline = true;
    			orderParams.requestOnlyConnectingRoutes = false;
    
    			prepareOrderParameters(orderParams);
    			startOrderOverview(activity, orderParams);
			}
		}
	}

	/**
	 * @param ticket the ticket to check
	 * @return True if this is a BaseTicket with "special2" set to true, so no current
	 *         start station is needed for it.
	 */
	private static boolean hasStationOverride(final Ticket ticket) {
		// Tickets with special2 set keep their own start station and do not need the global one.
		return (ticket instanceof BaseTicket) && ((BaseTicket) ticket).special2;
	}
	
	/**
	 * Prepares the order parameters for a ticket buy action, by supplying the current
	 * start station if necessary.
	 * @param orderOverviewParameters The standard parameters that were created by
	 *        calling code.
	 */
	public static void prepareOrderParameters(final OrderOverviewParameters orderOverviewParameters) {
		Preconditions.checkNotNull(orderOverviewParameters);
		Ticket orderTicket = orderOverviewParameters.ticket;
		StationInfo startStation = TicketsApplication.getInstance2().startStation;
		
		// Without a start station and without an override, the parameters are left untouched and
		// only a warning is logged.
		if (startStation == null && !hasStationOverride(orderTicket)) {
			Log.w(LOG_TAG, "Click on tile without start station selected");
		} else {
			// A ticket whose start station is overridden keeps its own start station.
			if (orderTicket instanceof BaseTicket && !hasStationOverride(orderTicket)) {
				((BaseTicket) orderTicket).startStation = startStation;
			}
			
			if (orderTicket instanceof TicketWithEndStation) {
				StationInfo endStation = ((TicketWithEndStation) orderTicket).endStation;
				// A null end station on the ticket does not overwrite an end station the caller
				// already set.
				if (endStation != null) {
					orderOverviewParameters.endStation = endStation;
				}
				// Tickets with an end station are replaced by a one-zone zone ticket that keeps
				// the special flag; the end station moves into the parameters instead.
				orderTicket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, 
						orderTicket.special, hasStationOverride(orderTicket)
								? ((BaseTicket) orderTicket).startStation : startStation, new NumberOfZones(1));
			}
			
			orderOverviewParameters.ticket = orderTicket;
		}
	}
	
	/**
	 * Convenience method that starts the order overview activity for the given
	 * ticket and stations.
	 * @param activity activity
	 * @param orderParams the parameters controlling the order overview
	 */
	public static void startOrderOverview(final Activity activity, final OrderOverviewParameters orderParams) {
		Preconditions.checkNotNull(orderParams);
		// Both the parameters and the ticket must be non-null, because the ticket is wrapped into
		// the PrototypeOrder that the overview receives.
		Preconditions.checkNotNull(orderParams.ticket);
		
		Intent myIntent = new Intent(activity, OrderOverviewActivity.class);
		
		PrototypeOrder ticketOrder = new PrototypeOrder(orderParams.ticket);
		
		myIntent.putExtra("ticket_order", ticketOrder);
		// The extra named shouldRequestRoutes carries the end station itself, which may be null,
		// not a boolean.
		myIntent.putExtra("shouldRequestRoutes", orderParams.endStation);
		myIntent.putExtra("showEndStation", orderParams.showEndStation);
		myIntent.putExtra("showDayPassSwitch", orderParams.showDayPassSwitch);
		myIntent.putExtra("showChildSwitchInsteadOfDiscounted", orderParams.showChildSwitchInsteadOfDiscounted);
		myIntent.putExtra("showPriceTypeSelectionWithRadioButtons", orderParams.showPriceTypeSelection);
		myIntent.putExtra("showClassSelectionWhenInline", orderParams.showClassSelectionWhenInline);
		myIntent.putExtra("requestOnlyConnectingRoutes", orderParams.requestOnlyConnectingRoutes);
		
		activity.startActivity(myIntent);
	}
	
	/**
	 * Starts the activity necessary to allow a favorite selection.
	 * @param fragment The fragment. May be <code>null</code>. If not <code>null</code>, a call
	 * 		  to {@link Fragment#startActivityForResult(Intent, int)} will be done to support identifying the fragment after the activity call.
	 * 		  Otherwise, activity.startActivityForResult() will be called.
	 * @param activity activity
	 * @param tileIndex the index of the tile for which to select a favorite
	 * @param tileConfiguration the tile configuration
	 */
	public static void startFavoriteSelection(final Fragment fragment, final Activity activity, final int tileIndex,
			final TileConfiguration tileConfiguration) {
		Class<?> favoriteTicketClass = SelectFavoriteTicketActivity.class;
		
		if (TileConfiguration.TileType.WITH_STATION.equals(tileConfiguration.tileType)) {
			favoriteTicketClass = StationsActivity.class;
		}

		// When a fragment is given, it starts the activity itself so the result is delivered back
		// to that fragment.
		Intent myIntent = new Intent((fragment != null) ? fragment.getActivity() : activity, favoriteTicketClass);
		myIntent.putExtra("tileIndex", tileIndex);
		
		if (fragment != null) {
			// 987 is the request code the caller must check for in its result handling.
			fragment.startActivityForResult(myIntent, 987);
		} else {
			activity.startActivityForResult(myIntent, 987);
		}
	} 
	
	/**
	 * Resets the tile to its default configuration in the background and returns the ticket
	 * of the default configuration for the tile index.
	 * @param tileSection the tile section
	 * @param tileIndex the tile index
	 * @return The ticket based on the default tile index, or <code>null</code> if not available for the station.
	 */
	public final Ticket resolveDefaultTicket(final String tileSection, final int tileIndex) {
		// First, reset the tile on a background thread
		Runnable resetFavoriteTileTask = new Runnable() {
			
			@Override
			public void run() {
				resetFavoriteTile(tileSection, tileIndex);
			}
		};
		// The reset runs on a separate thread and is not awaited, so the configuration read below
		// may still be the old one.
		new Thread(resetFavoriteTileTask).start();
		
		// Then, compute the new ticket to use
		TileConfiguration defaultConfig = TicketsApplication.getInstance2().getTileConfigurationProvider().createTileConfiguration(tileSection, tileIndex);
		Ticket orderTicket = null;
		try {
			TicketsApplication.getInstance2().getTileConfigurationProvider();
			orderTicket = TileConfigurationProvider.toTicket(defaultConfig);
		} catch (StationDataException e1) {
			Log.e(LOG_TAG, "Station not found for default tile configuration", e1);
		}
		
		return orderTicket;
	}
	
	/**
	 * Resets the given tile index to the default configuration.
	 * @param tileSection the tile section
	 * @param tileIndex the tile index
	 */
	public static void resetFavoriteTile(final String tileSection, final int tileIndex) {
		try {
			// Tiles 1 to 3 of the favorites section each record their own reset flag; other
			// sections and indices set no flag.
			if ((tileIndex == 1) && ("favorites".equals(tileSection))) {
				TicketsApplication.getInstance2().storage.putBoolean("firstFavouriteReset", true);
			}
			if ((tileIndex == 2) && ("favorites".equals(tileSection))) {
				TicketsApplication.getInstance2().storage.putBoolean("firstFavouriteReset2", true);
			}
			if ((tileIndex == 3) && ("favorites".equals(tileSection))) {
				TicketsApplication.getInstance2().storage.putBoolean("firstFavouriteReset3", true);
			}
			
			// Saving null as the configuration is the reset: the tile goes back to its default.
			TicketsApplication.getInstance2().getTileConfigurationStore().saveTile(tileSection, tileIndex, null);
			
			// Track the reset
			TicketsApplication.getInstance2().getAnalyticsTracker().tracker
					.send(new HitBuilders.EventBuilder().setCategory("Home").setAction("favourites-reset")
							.setLabel(String.valueOf(tileIndex)).build());
		} catch (StoreException e) {
			Log.e(LOG_TAG, "Error saving tile configuration");
		}
	}
	
}
