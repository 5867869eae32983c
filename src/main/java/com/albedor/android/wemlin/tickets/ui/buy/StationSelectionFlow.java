package com.albedor.android.wemlin.tickets.ui.buy;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.base.StartStationClickListener;
import com.albedor.android.wemlin.tickets.ui.base.StartStationManager;
import com.albedor.android.wemlin.tickets.ui.base.StartStationSettingsCallback;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsWithinReachActivity;

/**
 * Abstract super class of buy flows that allow to select the start station for the
 * order. This class is responsible for displaying the station buttons, and handle
 * clicking on them.
 * <p>
 * This class is also responsible for showing the destination selection after selecting
 * the start station, and for opening the order overview once a destination was chosen.
 */
public abstract class StationSelectionFlow {

	/** The station manager. */
	final StartStationManager stationManager;
	
	/** 
	 * True if a start station selected in this flow should be cleared again
	 * by {@link #clearPendingStartStation()}.
	 */
	private final boolean refreshStationOnCancel;
	
	/** True if the destination screen should show stations within reach. */
	final boolean showStationsWithinReach;
	
	/** If non-null, only stations whose IDs start with this prefix are offered as destinations. */
	final String stationIdPrefix;
	
	/** The favorites flow manager. */
	private final FavoritesFlowManager favoritesFlowManager = TicketsApplication.getInstance2().getFavoritesFlowManager();
	
	/** Keeps track of station changes made in this flow. */
	private boolean startStationChanged;
	
	/** The destination-selection button we received when binding. */
	private Button destinationButton;
	
	
	/**
	 * Creates a new buy flow.
	 * 
	 * @param stationSelectionChangeManager
	 *            The station manager to use. If <code>null</code>, the global
	 *            station manager is used.
	 * @param refreshStationOnCancel
	 *            If true, a start station selected in this flow is cleared again
	 *            by {@link #clearPendingStartStation()}.
	 * @param showStationsWithinReach
	 * 			  If true, the destination screen will show stations within reach.
	 */
	public StationSelectionFlow(
			final StartStationManager stationSelectionChangeManager,
			final boolean refreshStationOnCancel,
			final boolean showStationsWithinReach) {
		// A null manager falls back to the application-wide StartStationManager, so stationManager
		// is never null after construction.
		if (stationSelectionChangeManager == null) {
			stationManager = TicketsApplication.getInstance2().getStartStationManager();
		} else {
			stationManager = stationSelectionChangeManager;
		}
		this.refreshStationOnCancel = refreshStationOnCancel;
		this.showStationsWithinReach = showStationsWithinReach;
		// The constructor never sets a prefix, so the destination intent never carries the prefix
		// extra.
		this.stationIdPrefix = null;
	}
	
	
	/**
	 * @return <code>true</code> if the order overview should show the day pass switch.
	 */
	protected abstract boolean hasUsableStartStation();
	
	/**
	 * Activity result codes
	 */
	private static final int SELECT_START_STATION_REQUEST_CODE = 345;
	/**
	 * onActivityResult tells results apart only by these codes, so they must stay distinct from
	 * any other request code the hosting activity uses.
	 */
	public static final int DESTINATION_REQUEST_CODE = 589;
	
	/**
	 * Binds the buttons of the start station dropbox and button listeners for the activity
	 * calling.
	 * 
	 * @param activity activity
	 */
	public final void bindStationButtons(final Activity activity) {
		StartStationClickListener clickListener = 
			new StartStationClickListener(this.stationManager, activity);
		
		Button chooseStationBtn = (Button) activity.findViewById(R.id.startStationChangeButton);
        chooseStationBtn.setOnClickListener(clickListener);
        
        Button selectStationBtn = (Button) activity.findViewById(R.id.startStationSelectButton);
        selectStationBtn.setOnClickListener(clickListener);
        
        this.stationManager.updateStationViews(activity, activity.findViewById(R.id.startStationHolder));
        
        this.destinationButton = (Button) activity.findViewById(R.id.mfkDestinationChooseDestination);
        // The destination button stays disabled until a start station exists, because the
        // destination flow builds tickets from that start station.
        this.destinationButton.setEnabled(TicketsApplication.getInstance2().startStation != null);
        this.destinationButton.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(final View v) {
                // call screen with stations within reach
                Intent intent = new Intent(activity, StationsWithinReachActivity.class);
                if (showStationsWithinReach) {
                    intent.putExtra("show_stations_within_reach", true);
                }
                if (stationIdPrefix != null) {
                    // The extra key is spelled as shown and must match the key the receiving
                    // activity reads.
                    intent.putExtra("fitler_stations_with_id_prefix", stationIdPrefix);
                }
                activity.startActivityForResult(intent, DESTINATION_REQUEST_CODE);
            }
        });
	}

	/**
	 * Lets the station manager check its settings before a start station is selected,
	 * if it has a settings checker.
	 */
	protected final void onStationChangeRequested(final Activity activity) {
		if (this.stationManager.settingsChecker != null) {
			this.stationManager.settingsChecker.requestLocationPermission(
					new StartStationSettingsCallback(this.stationManager, activity));
		}
	}
	
	/**
	 * Handles activity results.
	 * @param activity The activity.
	 * @param requestCode The request code to check.
	 * @param data The intent.
	 */
	public final void onActivityResult(final Activity activity, final int requestCode, final Intent data) {
 		// A cancelled result arrives with null data, so it changes nothing.
 		if (data != null) {
			if (requestCode == SELECT_START_STATION_REQUEST_CODE) {
				// The start station is stored, and the station views are refreshed, before the
				// button state is recomputed from it.
				StationInfo resultStation = (StationInfo) data.getSerializableExtra("result_station");
				TicketsApplication.getInstance2().startStation = resultStation;
				TicketsApplication.getInstance2().startStationChanged = true;
				this.stationManager.updateStationViews(activity, activity.findViewById(R.id.startStationHolder));
				
				// The same extra is read and stored a second time, and only this second pass sets
				// this flow's own startStationChanged flag.
				StationInfo startStation = (StationInfo) data.getSerializableExtra("result_station");
				TicketsApplication.getInstance2().startStation = startStation;
				TicketsApplication.getInstance2().startStationChanged = true;
				this.startStationChanged = true;
                // destinationButton is assigned in bindStationButtons, so that method must run
                // before any start-station result arrives.
                destinationButton.setEnabled(TicketsApplication.getInstance2().startStation != null);
			} else if (requestCode == DESTINATION_REQUEST_CODE) {
				StationInfo selectedEndStation = (StationInfo) data.getSerializableExtra("result_station");
				// A null result_station leaves the user on the current screen without opening the
				// order overview.
				if (selectedEndStation != null) {
					Ticket orderTicket = createTicket();
					
					OrderOverviewParameters orderParams = new OrderOverviewParameters(orderTicket);
					orderParams.endStation = selectedEndStation;
					// The destination has already been chosen here, so the overview does not show
					// an end station field.
					orderParams.showEndStation = false;
					// The day pass switch setting comes from hasUsableStartStation, so subclasses
					// decide it through that method.
					orderParams.showDayPassSwitch = hasUsableStartStation();
					orderParams.showChildSwitchInsteadOfDiscounted = showChildSwitch();
					orderParams.showPriceTypeSelection = showPriceTypeSelection();
					orderParams.showClassSelectionWhenInline = showClassSelectionInline();
					orderParams.requestOnlyConnectingRoutes = requestOnlyConnectingRoutes();
					
					FavoritesFlowManager.startOrderOverview(activity, orderParams);
				}
			}
		}
	}
	
	/**
	 * Creates the ticket to buy based on the properties of this object.
	 * @return the new ticket.
	 */
	protected abstract Ticket createTicket();
	
	/**
	 * Can be overridden by flows that need to require a child ticket.
	 * @return True if the child switch should be shown instead of the discounted group.
	 */
	protected boolean showChildSwitch() {
		return false;
	}
	
	/**
	 * Can be overridden by flows that need to select a price type.
	 * @return True if the price type should be shown.
	 */
	protected boolean showPriceTypeSelection() {
		return false;
	}
	
	/**
	 * Can be overridden by flows that need to display no class selection. This is
	 * necessary if the class is selected elsewhere.
	 * @return True if the class can be selected.
	 */
	protected boolean showClassSelectionInline() {
		return true;
	}
	
	/**
	 * Can be overriden by flows that need the overview to request only for routes with connections.
	 * @return True if only connecting routes should be requested.
	 */
	protected boolean requestOnlyConnectingRoutes() {
		return false;
	}
	
	/**
	 * Clears the start station if it was selected in this flow.
	 */
	public final void clearPendingStartStation() {
		// Reset the start station selected in this flow
		if (TicketsApplication.getInstance2().startStationChanged) {
			// The station is cleared only if the global flag is set, this flow was asked to clear
			// on cancel, and the station was picked in this flow; stations chosen elsewhere
			// survive.
			if (this.refreshStationOnCancel) {
				if (this.startStationChanged) {
					TicketsApplication.getInstance2().startStationChanged = false;
					TicketsApplication.getInstance2().startStation = null;
				}
			}
		}
	}
	
	/**
	 * Called by the activity when a location has been found, and the location must be converted to a 
	 * station.
	 * @param activity The activity
	 * @param foundLocation The found location
	 */
	public final void onLocationFound(final Activity activity, final Location foundLocation) {
		// A null third argument is passed to the station manager's nearest-station lookup.
		this.stationManager.findNearestStationForActivity(activity, foundLocation, null);
	}
}
