/*
 * Builds the ticket-buying home screen. It shows three home tile buttons labelled from the "home"
 * tile configurations, plus station search, other tickets, special ticket and multi-ride card
 * buttons, and a notification bar. onCreateView looks up the views, wires the listeners and starts
 * with the button holder's children disabled. onResume asks for the start station, fetches the
 * ticket offer that drives the special ticket button, and may launch onboarding. updateViews is
 * the shared refresh called from resume, from station callbacks and from activity results. It
 * reads state shared through TicketsApplication (startStation) and fields filled in the background
 * (selectedFavourite, baselMainStation).
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.view.ViewUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.cards.detailed.CardBase;
import com.albedor.android.wemlin.tickets.cards.detailed.FullCard;
import com.albedor.android.wemlin.tickets.model2.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model.order.TicketWithEndStation;
import com.albedor.android.wemlin.tickets.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.rest.response.TicketOfferResponse;
import com.albedor.android.wemlin.tickets.stationdata.StationDataException;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.model.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.model.storage.TileConfigurationStore;
import com.albedor.android.wemlin.tickets.ui.base.AppLinkHost;
import com.albedor.android.wemlin.tickets.ui.base.AppLinkManager;
import com.albedor.android.wemlin.tickets.ui.base.ExtendedRedirectFragment;
import com.albedor.android.wemlin.tickets.ui.base.FavoritesButtons;
import com.albedor.android.wemlin.tickets.ui.base.StartStationManager;
import com.albedor.android.wemlin.tickets.ui.base.StationsActivity2;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.base.callback.LoggingFutureCallback;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultDialogCallback;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.FavouritesTilesView;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.TileSelectionListener;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.onboarding.OnboardingActivity;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketCatalog;
import com.albedor.android.wemlin.tickets.ui.service.common.TileConfigurationProvider;
import com.albedor.android.wemlin.tickets.ui.service.location.LocationServiceListener;
import com.albedor.android.wemlin.tickets.ui.settings.payment.PaymentSettingsActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The fragment showing the first level buttons.
 */
public final class SelectTicketFragment extends ExtendedRedirectFragment implements AppLinkHost,
        LocationServiceListener {
	/**
	 * Log tag, also handed to the LoggingFutureCallback instances below.
	 */
	private static final String TAG = "SelectTicketFragment"; //$NON-NLS-1$
    /**
     * Created only when at least one "favorites" tile is configured and null otherwise, so
     * updateViews and onActivityResult check it before use.
     */
    private FavouritesTilesView favouritesAdapter;
    private Button searchStationButton;
    private Button shortTripButton;
    private Button oneZoneButton;
    private Button toCenterButton;
    /**
     * This field and multiRideCardButton are assigned only by setupMultiRideButtons when
     * multi-ride cards are enabled; otherwise both stay null, which is why enableMultiRideButtons
     * checks them.
     */
    private Button crossBorderMultiRideButton;
    private Button multiRideCardButton;
    /**
     * Taken from specialTicketRow when multi-ride cards are enabled, otherwise from
     * multiRideCardDisabledRow; setSpecialTicketsVisible shows or hides it.
     */
    private Button specialTicketsButton;
    private Button otherTicketsButton;
	private ViewGroup notificationHolder;
	private ViewGroup crossBorderButtonHolder;
	private ViewGroup noCrossBorderHolder;
    private ViewGroup buttonHolder;
    private ViewGroup multiRideCardRow;
    private ViewGroup specialTicketRow;
    private ViewGroup multiRideCardDisabledRow;
    private ViewGroup crossBorderMultiRideRow;
    private View rootView;
    private StartStationManager locationHelper;
    private AppLinkManager onlineConfigLoader;
    private FavoritesButtons crossBorderButtonsHelper;
	private TextView scheduleLinkTextView;
    /**
     * The "home" tiles from the provider; getTileConfiguration maps tile index i to element i - 1,
     * so the list is read by 1-based position.
     */
    private List<TileConfiguration> tileConfigurations;
	/**
	 * Latest ticket offer from the network, set in onResume; its endStation and name decide
	 * whether the special tickets button appears and which end station its order uses.
	 */
	TicketOfferResponse selectedFavourite;
    /**
     * Static, so it is shared by all instances of this fragment: once the location dialog has been
     * attempted, it is not offered again while the class stays loaded.
     */
    private static boolean locationDialogShown = false;
    FavoritesFlowManager ticketOrderHelper = TicketsApplication.getInstance2().getFavoritesFlowManager();
	/**
	 * The main station from the station list service, loaded in the background;
	 * updateCenterTileText compares its zone with the start station's zone, and updateViews
	 * reloads it while it is still null.
	 */
	private StationInfo baselMainStation;
	/**
	 * Starts the order for the home tile whose button was clicked.
	 */
	private OnClickListener tileClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Maps the clicked button to its 1-based tile index, for example the to-center button
            // gives 3, which getTileConfiguration turns into tileConfigurations.get(2).
            final int id = v.getId();
            int tileIndex = 0;

            if (id == R.id.select_ticket_short_trip_button) {
                tileIndex = 1;
            } else if (id == R.id.select_ticket_one_zone_button) {
                tileIndex = 2;
            } else if (id == R.id.select_ticket_to_center_button) {
                tileIndex = 3;
            }
            TileConfiguration tileConfiguration = getTileConfiguration(tileIndex);
            // The order flow gets the tile, the "home" source, the index and the catalog's express
            // flag.
            ticketOrderHelper.onFavoriteTileClicked(getActivity(), tileConfiguration,
                    "home", tileIndex,
                    TicketsApplication.getInstance2().getTicketCatalog().isExpressEnabled());
            // The analytics event is sent only when a configuration exists for the tile, and it
            // uses the tile label as the event label.
            if (tileConfiguration != null) {
                TicketsApplication.getInstance2().getAnalyticsTracker().tracker.send(
                        new HitBuilders.EventBuilder()
                                .setCategory("Home")
                                .setAction("tile-select")
                                .setLabel(tileConfiguration.label)
                                .build());
            }
        }

    };

    private TileConfiguration getTileConfiguration(int tileIndex) {
        // Converts the 1-based tile index to the 0-based list position: index 1 reads element 0.
        return tileConfigurations.get(tileIndex - 1);
    }

    /**
	 * Redirects the user to the settings page to enter his card details.
	 */
	private OnClickListener settingsNotificationListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The same settings screen is opened whether the bar shows the missing payment method
			// text or the expired card text set in updateViews.
			final Intent intent = new Intent(getActivity(), PaymentSettingsActivity.class);
			startActivity(intent);
		}
	};
    /**
     * Passed to requestStartStation and findNearestStationForFragment; success and failure both
     * redraw, so the screen reflects whatever start station is current after the lookup.
     */
    private com.google.common.util.concurrent.FutureCallback<StationInfo> refreshCallback = new LoggingFutureCallback() {
        @Override
        public void onSuccess(final Object result) {
            updateViews();
        }

        @Override
        public void handleFailure(Throwable error) {
            updateViews();
        }
    };

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment, which implements LocationServiceListener, with the start
        // station manager; the onLocation callbacks below feed the station spinner and the
        // nearest-station lookup.
        TicketsApplication.getInstance2().getStartStationManager().initLocation(getActivity(), this);
        // The manager gets this fragment as AppLinkHost; getLinkView supplies
        // scheduleLinkTextView, and updateViews calls bindAppLinks on every refresh.
        onlineConfigLoader = new AppLinkManager(this);
    }

    @Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_select_ticket, container,
				false);
		notificationHolder = (ViewGroup) rootView.findViewById(R.id.notificationHolder);
		// The whole notification bar is clickable, not only its underlined link text.
		notificationHolder.setOnClickListener(settingsNotificationListener);
		TicketsApplication.getInstance2().getTileConfigurationProvider();
		// The favorites section is made visible only when at least one "favorites" tile is
		// configured; otherwise it keeps the visibility from the layout and favouritesAdapter
		// stays null.
		if (TileConfigurationProvider.getTileCount("favorites") > 0) {
			rootView.findViewById(R.id.favouritesSection).setVisibility(View.VISIBLE);
			final ViewGroup favouritesContainer = (ViewGroup) rootView
					.findViewById(R.id.favouritesContainer);
			favouritesAdapter = new FavouritesTilesView(this,
					favouritesContainer, new TileSelectionListener() {
                        @Override
                        public void onTileSelected(final TileConfiguration theFavourite) {

                        }
                    });
			// First render of the favourites; updateViews renders them again on every refresh.
			favouritesAdapter.renderTiles(FavouritesTilesView.getFavourites());
		}

        shortTripButton = (Button) rootView
				.findViewById(R.id.select_ticket_short_trip_button);
		shortTripButton.setOnClickListener(tileClickListener);
        oneZoneButton = (Button) rootView.findViewById(R.id.select_ticket_one_zone_button);
		oneZoneButton.setOnClickListener(tileClickListener);
        toCenterButton = (Button) rootView.findViewById(R.id.select_ticket_to_center_button);
		toCenterButton.setOnClickListener(tileClickListener);
        locationHelper = TicketsApplication.getInstance2().getStartStationManager();
        tileConfigurations = TicketsApplication.getInstance2().getTileConfigurationProvider()
                .getTileConfigurations("home");
        int index = 0;

        // Labels the buttons in list order: the first tile goes to the short trip button, the
        // second to one zone, the third to the center button.
        for (TileConfiguration tile : tileConfigurations) {
            Button button = null;
            index++;
            switch (index) {
                case 1:
                    button = shortTripButton;
                    break;
                case 2:
                    button = oneZoneButton;
                    break;
                case 3:
                    button = toCenterButton;
                    break;
                default:
                    break;
            }
            button.setText(tile.label);
        }
		// Loads the main station off the UI thread and stores it in baselMainStation for the
		// center tile text; a failure only logs, leaving the field null so updateViews tries
		// again.
		BackgroundExecutor.getInstance()
				.submit(new Callable<StationInfo>() {
						@Override
						public StationInfo call() throws Exception {
							return TicketsApplication.getInstance2().getStationListService().mainStation;
				}}).addCallback(new LoggingFutureCallback(TAG) {
						@Override
						public void onSuccess(final Object result) {
							StationInfo station = (StationInfo) result;
							baselMainStation = station;
						}
						@Override
						public void handleFailure(final Throwable error) {
							Log.e(TAG, "Could not load basel main station.", error); //$NON-NLS-1$
						}
				});
        crossBorderButtonHolder = (ViewGroup) rootView
				.findViewById(R.id.select_ticket_button_holder_for_cross_border_tickets);
        noCrossBorderHolder = (ViewGroup) rootView.findViewById(R.id.select_ticket_holder_no_cross_border);
        buttonHolder = (ViewGroup) rootView.findViewById(R.id.select_ticket_button_holder);
        multiRideCardRow = (ViewGroup) rootView.findViewById(R.id.select_ticket_button_holder_row_multi_ride_card_enabled);
        specialTicketRow = (ViewGroup) rootView.findViewById(R.id.select_ticket_button_holder_row_multi_ride_card_enabled_special_ticket);
        multiRideCardDisabledRow = (ViewGroup) rootView.findViewById(R.id.select_ticket_button_holder_row_multi_ride_card_disabled);
        crossBorderMultiRideRow = (ViewGroup) rootView.findViewById(R.id.mfkRowForCrossBorder);
        // Hidden at first; setSpecialTicketsVisible shows it once the ticket offer resolves to a
        // known end station.
        specialTicketRow.setVisibility(View.GONE);
        // With multi-ride cards enabled, the enabled row holds the search and other tickets
        // buttons while the special tickets button sits in its own row; the disabled row holds all
        // three buttons.
        if (TicketsApplication.getInstance2().isMultiRideCardEnabled()) {
            multiRideCardRow.setVisibility(View.VISIBLE);
            multiRideCardDisabledRow.setVisibility(View.GONE);
            searchStationButton = (Button) multiRideCardRow
                    .findViewById(R.id.select_ticket_search_station_button);
            otherTicketsButton = (Button) multiRideCardRow
                    .findViewById(R.id.select_ticket_other_tickets_button);
            specialTicketsButton = (Button) specialTicketRow
                    .findViewById(R.id.select_ticket_special_tickets_button);
            setupMultiRideButtons(rootView);
        } else {
            multiRideCardDisabledRow.setVisibility(View.VISIBLE);
            multiRideCardRow.setVisibility(View.GONE);
            searchStationButton = (Button) multiRideCardDisabledRow
                    .findViewById(R.id.select_ticket_search_station_button);
            otherTicketsButton = (Button) multiRideCardDisabledRow
                    .findViewById(R.id.select_ticket_other_tickets_button);
            specialTicketsButton = (Button) multiRideCardDisabledRow
                    .findViewById(R.id.select_ticket_special_tickets_button);
        }
        // One listener serves the search button and the buttons bound by the favorites helper; it
        // opens the station picker and records a departure change for analytics.
        final OnClickListener onClickListenerForSearch = new OnClickListener() {
				@Override
				public void onClick(final View v) {
                    TicketsApplication.getInstance2().getStartStationManager()
                            .openStationPicker(SelectTicketFragment.this, true);
                    TicketsApplication.getInstance2().getAnalyticsTracker().trackHomeDepartureChange();
                }
		};
        crossBorderButtonsHelper = TicketsApplication.getInstance2().getFavoritesButtons();
		crossBorderButtonsHelper.bindButton(getActivity(), crossBorderButtonHolder, onClickListenerForSearch);
        searchStationButton.setOnClickListener(onClickListenerForSearch);
        // With an empty catalog, the other tickets button is made INVISIBLE, which keeps its space
        // in the layout, and it gets no click listener.
        if (TicketsApplication.getInstance2().getTicketCatalog().getAllTickets().size() == 0) {
            otherTicketsButton.setVisibility(View.INVISIBLE);
        } else {
            otherTicketsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(getActivity(), AllTicketsActivity.class);
                    startActivity(intent);
                }
            });
        }
        specialTicketsButton.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(final View v) {
                // Loads the stations on the click, using an empty list when the host activity is
                // gone or finishing; with an empty list no end station is found, so no order
                // starts.
                StationsActivity2 stationsActivity = (StationsActivity2) getActivity();
                List<StationInfo> stations =
                        ((stationsActivity != null) && !stationsActivity.isFinishing())
                                ? stationsActivity.loadStations()
                                : new ArrayList<StationInfo>(0);

                if (stations != null) {
                    StationInfo startStation = TicketsApplication.getInstance2().startStation;
                    StationInfo endStation = null;

                    // The end station comes from the offer's end station id, looked up in the
                    // loaded station list.
                    if ((selectedFavourite != null) && (selectedFavourite.endStation != null)) {
                        endStation = TicketsApplication.getInstance2().getStationSearchService()
                                .findById(stations, selectedFavourite.endStation);
                    }
                    // The order starts only when both the start station and the end station are
                    // known; otherwise the click has no effect.
                    if ((startStation != null) && (endStation != null)) {
                        // Second class, full price, with the flag set to true, unlike the
                        // destination flow in onActivityResult, which passes false.
                        TicketWithEndStation orderTicketWithEndStation = new TicketWithEndStation(
                                TicketClass.SECOND,
                                PriceType.FULL,
                                true,
                                endStation);
                        OrderOverviewParameters orderOverviewParameters = new OrderOverviewParameters(
                                orderTicketWithEndStation);

                        // Unlike the destination flow, this overview hides the end station and the
                        // day pass switch.
                        orderOverviewParameters.showEndStation = false;
                        orderOverviewParameters.showDayPassSwitch = false;
                        orderOverviewParameters.showChildSwitchInsteadOfDiscounted = false;
                        orderOverviewParameters.showClassSelectionWhenInline = true;
                        orderOverviewParameters.requestOnlyConnectingRoutes = false;
                        FavoritesFlowManager.prepareOrderParameters(orderOverviewParameters);
                        ticketOrderHelper.startOrderOverview(getActivity(), orderOverviewParameters);
                    }
                }
            }
        });
        // Every child of the button holder stays disabled until updateViews finds a start station;
        // the multi-ride buttons are re-enabled right after, so they stay usable without a start
        // station.
        ViewUtils.setChildrenEnabled(buttonHolder, false);
		enableMultiRideButtons();
		// Returned through getLinkView for the AppLinkManager created in onCreate.
		scheduleLinkTextView =  (TextView) rootView.findViewById(R.id.linkToScheduleAppTextView);
        TicketsApplication.getInstance2().getStartStationManager().bindStartStationButtons(this, rootView, false);
		
        return rootView;
	}

    /**
     * Both buttons may be null when multi-ride cards are disabled, so each is checked before use.
     */
    private void enableMultiRideButtons() {
        if (crossBorderMultiRideButton != null) {
            crossBorderMultiRideButton.setEnabled(true);
        }
        if (multiRideCardButton != null) {
            multiRideCardButton.setEnabled(true);
        }
    }

    /**
     * Called from onCreateView, after a start station selection, and from
     * setSpecialTicketsVisible; each call looks up the two buttons again and binds one shared
     * listener that opens the multi-ride card list. With multi-ride cards disabled, it hides the
     * cross-border multi-ride row instead.
     */
    private void setupMultiRideButtons(View rootView) {
        if (TicketsApplication.getInstance2().isMultiRideCardEnabled()) {
            crossBorderMultiRideButton = (Button) rootView.findViewById(
                            R.id.mfkRowForCrossBorder).findViewById(
                            R.id.select_ticket_multi_ride_card_button_cross);
            multiRideCardButton = (Button) rootView
                    .findViewById(R.id.select_ticket_multi_ride_card_button);
            final OnClickListener mfkButtonListener = new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent =
                            new Intent(getActivity(), AllMultiRideCardTicketsActivity.class);
                    startActivity(intent);
                }
            };
            multiRideCardButton.setOnClickListener(mfkButtonListener);
            crossBorderMultiRideButton.setOnClickListener(mfkButtonListener);
        } else {
            crossBorderMultiRideRow.setVisibility(View.GONE);
        }
    }

    @Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			final FragmentActivity activity = getActivity();
			if (activity != null) {
				// Request 345 with data is a start station selection; after StartStationManager
				// processes it, the runnable redraws the screen and rebinds the multi-ride
				// buttons.
				if (requestCode == 345
				        && data != null) {
					TicketsApplication.getInstance2().getStartStationManager()
						.onStationSelected(this, data, new Runnable() {
							@Override
							public void run() {
								updateViews();
								setupMultiRideButtons(rootView);
								
							}
						});
                    TicketsApplication.getInstance2().getAnalyticsTracker().trackHomeDepartureChange();
				} else if (requestCode == StationSelectionFlow.DESTINATION_REQUEST_CODE) {
                    StationInfo selectedEndStation =
                            (StationInfo) data.getSerializableExtra("result_station");
                    TicketWithEndStation ticket = new TicketWithEndStation(TicketClass.SECOND,
                            PriceType.FULL, false,
                            selectedEndStation);
                    OrderOverviewParameters orderOverviewParameters = new OrderOverviewParameters(ticket);

                    orderOverviewParameters.showEndStation = true;
                    orderOverviewParameters.showDayPassSwitch = true;
                    orderOverviewParameters.showChildSwitchInsteadOfDiscounted = false;
                    orderOverviewParameters.showClassSelectionWhenInline = true;
                    orderOverviewParameters.requestOnlyConnectingRoutes = false;
                    FavoritesFlowManager.prepareOrderParameters(orderOverviewParameters);
                    FavoritesFlowManager.startOrderOverview(activity, orderOverviewParameters);
                } else if (favouritesAdapter != null) {
                    favouritesAdapter.handleActivityResult(requestCode, resultCode, data);
                }
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
        // Asks for the start station, with refreshCallback redrawing when it resolves, then
        // updates the station views and redraws right away with the current state.
        locationHelper.requestStartStation(this, refreshCallback);
        locationHelper.updateStationViews(getActivity(), getView());
		updateViews();
                
		// Runs first with the selectedFavourite left from earlier, before the fresh offer below
		// arrives.
		updateFavouriteButton();
		// Fetches the ticket offer in the background. Only a response that is not from cache
		// replaces selectedFavourite; a cached one still refreshes the button. An error clears the
		// favourite, which hides the special tickets button.
		BackgroundExecutor.getInstance().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return TicketsApplication.getInstance2().getTicketsRequestService().getTicketOffer();
            }
        }).addCallback(new ResultDialogCallback(getActivity(), null) {
			@Override
			public boolean handleWarning(final BaseResponse result, final boolean fromCache) {
				TicketOfferResponse offer = (TicketOfferResponse) result;
				if (!fromCache) {
					selectedFavourite = offer;
				}
				updateFavouriteButton();
				return false;
			}
            @Override
            public void handleError(Throwable error) {
                selectedFavourite = null;
                updateFavouriteButton();
            }
        });
        MainActivity activity = (MainActivity) getActivity();

		// The onboarding screen is launched when onboarding is enabled and the stored
		// "hasSeenOnBoardingVersion" is missing or differs from the current version name. For
		// example, a stored null counts as not seen. The check runs on every resume.
		if (TicketsApplication.getInstance2().getOnboardingPager().onboardingEnabled) {
		    String version = TicketsApplication.getInstance2().storage.getString("hasSeenOnBoardingVersion", null);
		    boolean seen = version != null && version.equals(TicketsApplication.getInstance2().getVersionName());
		    if (!seen) {
		        // show onboarding activity
		        activity.startActivity(new Intent(activity, OnboardingActivity.class));
		    }
		}
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the location helper, which owns the location permission flow.
        locationHelper.onPermissionsResult(getActivity(),
                requestCode, permissions, grantResults);
    }

    /**
     * Makes sure that the service updating the current location isn't up and running.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The location service is stopped on every pause; onResume requests the start station
        // again.
        TicketsApplication.getInstance2().getStartStationManager().locationService.stop();
    }

    @Override
    public void onLocationSearchStarted() {
        // The station spinner is started only when the application has not set
        // suppressLocationSpinner.
        if (!TicketsApplication.getInstance2().suppressLocationSpinner) {
            TicketsApplication.getInstance2().getStartStationManager()
                    .setSpinnerRunning(getActivity(), getView(), true);
        }
    }

    @Override
    public void onLocationSearchStopped() {
        refreshLocationState();
    }

    @Override
    public void onLocationFound(final Location location, boolean isOldLocation) {
        // Each location triggers a nearest-station lookup that redraws through refreshCallback;
        // the spinner is stopped only for a fresh fix, and for an old location it is left as it
        // is.
        TicketsApplication.getInstance2().getStartStationManager()
                .findNearestStationForFragment(this, location, refreshCallback);
        if (!isOldLocation) {
            refreshLocationState();
        }
    }

    @Override
    public void onLocationNotFound() {
        refreshLocationState();
    }

    @Override
    public void onLocationUpdateTimeout() {
        refreshLocationState();
    }

    /**
     * Stops the station spinner; shared by the stopped, not-found and timeout callbacks.
     */
    private void refreshLocationState() {
        TicketsApplication.getInstance2().getStartStationManager()
                .setSpinnerRunning(getActivity(), getView(), false);
    }

	private void updateViews() {
		FragmentActivity activity = getActivity();

        // Guards the many asynchronous callers, which can arrive after the fragment has left its
        // activity.
        if ((activity == null) || activity.isFinishing()) {
            return;
        }

		// Without a stored payment method, the bar shows the notification text followed by the
		// underlined link text, built as HTML and turned into a Spanned by Html.fromHtml.
		if (!TicketsApplication.getInstance2().getPaymentMethodStorage().hasPaymentMethod()) {
			TextView notificationText = (TextView)
					notificationHolder.findViewById(R.id.notificationText);
			
			final String string1 =  getString(R.string.not_yet_registered_payment_method_notification);
			final String string2 =  " "+"<u>"+getString(R.string.register_payment_method)+"</u>.";
			Spanned html = Html.fromHtml(string1+string2);
			notificationText.setText(html);
			notificationHolder.setVisibility(View.VISIBLE);
		} else {
			notificationHolder.setVisibility(View.GONE);
		}
		// Captured as final so the asynchronous callback further down uses the start station from
		// the time of this refresh.
		final StationInfo station = TicketsApplication.getInstance2().startStation;
		if (station != null) {
			// Cross-border holders are toggled only when the favorites helper has favorites;
			// isDachStation picks between the cross-border holder and the normal holder.
			if (crossBorderButtonsHelper.hasFavorites) {
				TicketCatalog catalog = TicketsApplication.getInstance2().getTicketCatalog();
				final boolean toDach = TicketCatalog.isDachStation(station);
				if (crossBorderButtonHolder != null
                        && noCrossBorderHolder != null) {
                    crossBorderButtonHolder.setVisibility(toDach ? View.VISIBLE : View.GONE);
                    noCrossBorderHolder.setVisibility(!toDach
                            ? View.VISIBLE : View.GONE);
				}
			}
			// With a start station every button in the holder is enabled; without one they are
			// disabled again, except the multi-ride buttons.
			ViewUtils.setChildrenEnabled(buttonHolder, true);
		} else {
			ViewUtils.setChildrenEnabled(buttonHolder, false);
			enableMultiRideButtons();
		}
        if (favouritesAdapter != null) {
            favouritesAdapter.renderTiles(FavouritesTilesView.getFavourites());
        }
        // Without a configured third home tile, the center tile text depends on the Basel main station.
        TileConfigurationStore tileStore = TicketsApplication.getInstance2().getTileConfigurationStore();
		// Reads the stored "home" tiles, separate from the provider list used for the labels;
		// anySet is true only when a third entry exists and is not null. For example, a stored
		// list of two tiles leaves anySet false, so the center text follows the main station.
		List<TileConfiguration> tiles = tileStore.loadTiles("home");
        boolean anySet = false;
		if (tiles.size() >= 3) {
            if (tiles.get(2) != null) {
                anySet = true;
            }
		}
        if (!anySet) {
            // When the main station is already known the text is updated at once; otherwise it is
            // loaded first and the text updated in the callback.
            if (baselMainStation != null) {
        		updateCenterTileText(station);
        	} else {
                BackgroundExecutor.getInstance()
                        .submit(new Callable<StationInfo>() {
                            @Override
                            public StationInfo call() throws Exception {
                                return TicketsApplication.getInstance2().getStationListService().mainStation;
                            }
                        })
                        .addCallback(new com.google.common.util.concurrent.FutureCallback<StationInfo>() {
                            @Override
                            public void onSuccess(final StationInfo result) {
                                baselMainStation = result;
                                updateCenterTileText(station);
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                Log.e(TAG, "Error getting Basel main station", error); //$NON-NLS-1$
                            }
                        });
            }
        } else {
			// With a third tile set, the tile is converted to a ticket in the background. Success
			// does nothing. Only a StationDataException failure resets tile 3 to the default
			// ticket and updates the center text from the current start station.
			final TileConfiguration thirdTile = getTileConfiguration(3);
			BackgroundExecutor.getInstance().submit(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
                    TicketsApplication.getInstance2().getTileConfigurationProvider();
					return TileConfigurationProvider.toTicket(thirdTile);
				}
                }).addCallback(new LoggingFutureCallback(TAG) {
                    @Override
					public void onSuccess(final Object result) {
					}
					@Override
                    public void handleFailure(final Throwable error) {
                        if (error instanceof StationDataException) {
                            ticketOrderHelper.resolveDefaultTicket(
							"home", 3);
                            updateCenterTileText(TicketsApplication
                                    .getInstance2().startStation);
                        }
					}
			});
		}
        try {
            // Binds the schedule link through the online config service; an HttpGeneralException
            // is logged and the rest of the refresh continues.
            onlineConfigLoader.bindAppLinks(TicketsApplication.getInstance2().getOnlineConfigService());
        } catch (HttpGeneralException error) {
            Log.e(TAG, "Error initializing the OnlineConfgiration service", error); //$NON-NLS-1$
        }
		      
	    // Collects expired cards in the background by reading the "aliasesData" map from the
	    // payment store and checking each card against the current time; a missing map yields an
	    // empty list.
	    BackgroundExecutor.getInstance().submit(new Callable <List<FullCard>>() {
			@Override
			public List <FullCard> call() throws Exception {
				final PaymentMethodStorage paymentMethodStorage =
                        TicketsApplication.getInstance2().getPaymentMethodStorage();
				List<FullCard> expiredCards = new ArrayList<FullCard>(1);
				Map<?, FullCard> cardsByAlias =
						(Map<?, FullCard>) paymentMethodStorage.store.getAll().get("aliasesData");
				if (cardsByAlias != null) {
					for (FullCard card : cardsByAlias.values()) {
						if (PaymentMethodStorage.isExpired(card, new Date())) {
							expiredCards.add(card);
						}
					}
				}
				return expiredCards;
			}
			
		}).addCallback(new ActivityFutureCallback(getActivity()) {
			
			@Override
			public void handleResult(Object result) {
				List <FullCard> cards =(List <FullCard>)result;
				// Expired cards show the bar again and replace its text, even if the missing
				// payment notice was just written above.
				if (cards != null && !cards.isEmpty()) {
				    notificationHolder.setVisibility(View.VISIBLE);
		            TextView notificationText = (TextView)
		                    notificationHolder.findViewById(R.id.notificationText);
		            // Several cards are joined with ", ", for example three cards A, B and C give
		            // "A, B, C", and use the plural message; a single card uses its own masked
		            // number.
		            if (cards.size() > 1) {
                        StringBuilder maskedCardNumbers = new StringBuilder();
                        for (int i = 0; i < cards.size(); i++) {
                            maskedCardNumbers.append(cards.get(i).maskedCardNumber);
                            if (i != cards.size() - 1) {
                                maskedCardNumbers.append(", ");
                            }
                        }
                        notificationText.setText(getString(
		            	        R.string.expired_card_message_multiple, 
		            	        maskedCardNumbers.toString()));
		            } else {
                        FullCard card = cards.get(0);
		            	notificationText.setText(getString(
		                    R.string.expired_card_message, 
		                    card.maskedCardNumber));
		            }
				}
				
			}
			
			@Override
			public void handleError(Throwable error) {
			}
		});
  	}

	/**
	 * The start station counts as in town only when it and the main station are both known and
	 * their zones are equal; the text changes only for a default tile 3 of type WITH_STATION, so
	 * any other tile keeps its configured label. For example, a station in the main station's zone
	 * gets within_center, and any other station gets to_center.
	 */
	private void updateCenterTileText(final StationInfo station) {
        TileConfiguration tile3Config = getTileConfiguration(3);
        boolean inBasel = (station != null)
                && (baselMainStation != null)
                && (station.zone != null)
                && station.zone.equals(baselMainStation.zone);

        if (tile3Config.tileType.equals(TileConfiguration.TileType.WITH_STATION)
                && tile3Config.isDefault) {
            if (inBasel) {
                toCenterButton.setText(R.string.within_center);
            } else {
                toCenterButton.setText(R.string.to_center);
            }
        }
    }

	/**
	 * The offer needs a non-empty end station and name. The stations are then loaded in the
	 * background, and the button shows the offer name only when the end station id is found in
	 * that list; otherwise, or on error, it is hidden.
	 */
	final void updateFavouriteButton() {
		if (selectedFavourite != null
                && !TextUtils.isEmpty(selectedFavourite.endStation)
                && !TextUtils.isEmpty(selectedFavourite.name)) {
		    final String name = selectedFavourite.name;
		    final String endStationId = selectedFavourite.endStation;
		    BackgroundExecutor.getInstance().submit(new Callable<List<StationInfo>>() {
                @Override
                public List<StationInfo> call() throws Exception {
                    StationsActivity2 activity = (StationsActivity2) getActivity();
                    return ((activity != null) && !activity.isFinishing())
                            ? activity.loadStations() : new ArrayList<StationInfo>(0);
                }
            }).addCallback(new ActivityFutureCallback(getActivity()) {
                @Override
                public void handleResult(Object result) {
                    List<StationInfo> stations = (List<StationInfo>) result;
                    boolean showSBillet = (stations != null)
                            && (TicketsApplication.getInstance2().getStationSearchService()
                                    .findById(stations, endStationId) != null);

                    if (showSBillet) {
                        specialTicketsButton.setText(name);
                    }
                    setSpecialTicketsVisible(showSBillet);
                }

                @Override
                public void handleError(Throwable error) {
                    Log.e(TAG, "Failed to get stations.", error); //$NON-NLS-1$
                    setSpecialTicketsVisible(false);
                }
            });
		} else {
			setSpecialTicketsVisible(false);
		}
	}

    /**
     * Shows or hides the special tickets button and, with multi ride cards enabled, its row.
     * They stay hidden while the current station is a cross-border one.
     * 
     * @param showSBillet whether the special tickets should be offered
     */
    private void setSpecialTicketsVisible(boolean showSBillet) {
		// The special ticket is never offered while the start station is one for which
		// isDachStation returns true, whatever the caller passed.
		StationInfo station = TicketsApplication.getInstance2().startStation;
    	if (station != null) {
    		TicketCatalog catalog = TicketsApplication.getInstance2().getTicketCatalog();
			if (TicketCatalog.isDachStation(station)) {
				showSBillet = false;
			}
    	}
        // The separate special ticket row exists only in the multi-ride layout, so its visibility
        // is changed only then.
        if (TicketsApplication.getInstance2().isMultiRideCardEnabled()) {
            specialTicketRow.setVisibility(showSBillet ? View.VISIBLE : View.GONE);
        }
        if (showSBillet && station != null) {
			TicketCatalog catalog = TicketsApplication.getInstance2().getTicketCatalog();
			if (TicketCatalog.isDachStation(station)) {
                crossBorderMultiRideRow.setVisibility(View.VISIBLE);
                setupMultiRideButtons(rootView);
        	}
        }

        // INVISIBLE rather than GONE keeps the button's space in its row.
        specialTicketsButton.setVisibility(showSBillet ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onLocationSettingsDisabled() {
        if (!locationDialogShown) {
            final FragmentActivity activity = getActivity();
        
            if (activity != null) {
                try {
					// The flag is set before the dialog is built, so a failure while showing it
					// does not lead to another attempt.
					locationDialogShown = true;
	                new AlertDialog.Builder(activity)
	                    .setTitle(getString(R.string.location_services_are_disabled))
	                    .setMessage(getString(R.string.please_enable_location_services))
	                    .setPositiveButton(getString(R.string.settings),
	                            new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(final DialogInterface dialog, final int which) {
	                                    // The positive button opens the system location settings
	                                    // screen.
	                                    final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                                    startActivity(intent);
	                                }
	                            })
	                    .setNegativeButton(getString(R.string.cancel),
	                            new DialogInterface.OnClickListener() {
	                                @Override
	                                public void onClick(final DialogInterface dialog, final int which) {
	                                    dialog.dismiss();
	                                }
	                            }).show();
				} catch (RuntimeException e) {
					// A RuntimeException from building or showing the dialog is only logged.
					Log.e(TAG, "Error showing message", e); //$NON-NLS-1$
				}
            }
        }
    }

	@Override
	public TextView getLinkView() {
		// Supplies AppLinkManager with the schedule link view looked up in onCreateView.
		return scheduleLinkTextView;
	}

}
