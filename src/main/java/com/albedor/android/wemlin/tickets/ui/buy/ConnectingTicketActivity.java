/*
 * Runs the connecting-ticket purchase screen, which offers zone tickets and builds on a stored abo
 * zone set. onCreate wires the zone-plan link, the start-station location lookup, the abo section
 * presenter and a ConnectingTicketProvider, which share the application's StartStationManager and
 * AboZoneStorage. Each onResume starts the location search only when an abo is stored, reloads the
 * abo registration and shows or hides the section container. Activity results go to the provider
 * for station selection, and a chosen zone set is saved as the new abo. Choosing a ticket builds
 * OrderOverviewParameters and hands them to the favorites flow manager.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneSet;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneStorage;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.TicketZoneSet;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.model.order.TicketSection;
import com.albedor.android.wemlin.tickets.ui.base.StartStationManager;
import com.albedor.android.wemlin.tickets.ui.service.common.TicketCatalog;
import com.albedor.android.wemlin.tickets.ui.service.location.LocationServiceListener;
import com.albedor.android.wemlin.tickets.ui.settings.ZoneSettingsPresenter;

import java.util.ArrayList;
import java.util.List;

public class ConnectingTicketActivity extends AllTicketsActivity implements
		LocationServiceListener {

    /**
     * Containers shown in onCreate; only sectionContainer is later hidden again, by
     * updateSectionVisibility.
     */
    private View baseTicketContainer;
    private View sectionContainer;
    private View zonePlanContainer;
    private TextView consultZonePlanButton;

    private StartStationManager stationSelectionManager;
    private ConnectingTicketProvider ticketProvider;
    private AboZoneStorage aboService;

    private ZoneSettingsPresenter aboSection;
    /**
     * True only between an onResume that found an abo and the next onPause, so the location
     * service is stopped only if it was started.
     */
    private boolean locationStarted;

    @Override
    protected final int getLayoutId() {
	return R.layout.activity_connecting_ticket;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	baseTicketContainer = findViewById(R.id.moreBaseTicketContainer);
	sectionContainer = findViewById(R.id.moreSectionContainer);
	zonePlanContainer = findViewById(R.id.moreZonePlanContainer);

	consultZonePlanButton = (TextView) findViewById(R.id.connectingTicketConsultZonePlanButton);
	// Wraps the layout's existing label in underline tags so it renders as an underlined link.
	consultZonePlanButton.setText(Html.fromHtml("<u>"
		+ consultZonePlanButton.getText() + "</u>"));
	consultZonePlanButton
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					Intent targetIntent = new Intent(Intent.ACTION_VIEW);
					targetIntent.setDataAndType(Uri.parse("content://"
							+ getApplicationContext().getPackageName() + "/zoneplan.pdf"),
							"application/pdf");
					targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// When no installed app handles PDFs, a toast is shown instead of crashing;
					// the analytics event below is sent in both cases.
					try {
						startActivity(targetIntent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.no_app_available_to_open_pdf),
								Toast.LENGTH_SHORT).show();
					}

					TicketsApplication.getInstance2().getAnalyticsTracker().tracker
							.send(new HitBuilders.EventBuilder()
									.setCategory("Connection ticket")
									.setAction("    consult-zone-plan")
									.build());
				}
			});
	aboService = TicketsApplication.getInstance2().getAboZoneStorage();
	stationSelectionManager = TicketsApplication.getInstance2()
		.getStartStationManager();
	// Passes this activity as the location listener, so results arrive in onLocationFound and the
	// other callbacks below.
	stationSelectionManager.initLocation(this, this);

	// After an abo reset the section container must be re-evaluated, because hasAbo now returns
	// false.
	aboSection = new ZoneSettingsPresenter(this,
		new ZoneSettingsPresenter.AboResetListener() {
			@Override
			public final void onAboReset() {
				updateSectionVisibility();
			}
		});

	ticketProvider = new ConnectingTicketProvider(stationSelectionManager, aboService);

	// Shown unconditionally here; onResume runs before the screen is visible and hides the section
	// again when no abo is stored.
	sectionContainer.setVisibility(View.VISIBLE);
	baseTicketContainer.setVisibility(View.VISIBLE);
	zonePlanContainer.setVisibility(View.VISIBLE);

	// The presenter's views and listeners are assigned field by field, looked up through the
	// presenter's own activity.
	aboSection.linkEnabled = true;
	aboSection.containerView = aboSection.activity.findViewById(R.id.aboMainLayout);
	aboSection.emptyView = aboSection.activity.findViewById(R.id.aboNotRegisteredLayout);
	aboSection.actionButton = (Button) aboSection.activity.findViewById(R.id.registerAboButton);
	aboSection.actionButton.setOnClickListener(aboSection.new ActionListener());
	aboSection.zonesView = aboSection.activity.findViewById(R.id.aboRegisteredLayout);
	aboSection.zoneText = (TextView) aboSection.activity.findViewById(R.id.registeredAboTextView);
	aboSection.anchorView = aboSection.activity.findViewById(R.id.resetAboButton);
	aboSection.anchorView.setOnClickListener(aboSection.new ResetListener());

	// The notification holder is looked up and given a listener only when the presenter has a
	// notification.
	if (aboSection.hasNotification) {
		aboSection.notificationView = (ViewGroup) aboSection.activity.findViewById(R.id.notificationHolder);
		aboSection.notificationView.setOnClickListener(aboSection.new ActiveAboNotificationClickListener());
	}

	// The reset anchor is hidden unless the presenter is in multi-line mode.
	if (!aboSection.multiLine) {
		aboSection.anchorView.setVisibility(View.GONE);
	}
	// Must be set before onResume, which loads the registration from this storage.
	aboSection.aboStorage = TicketsApplication.getInstance2().getAboZoneStorage();

	ticketProvider.bindStationButtons(this);
    }

    @Override
    protected void onResume() {
	super.onResume();
	// hasAbo reads the storage, so an abo saved or reset elsewhere takes effect on the next
	// resume.
	locationStarted = hasAbo();
	if (locationStarted) {
		stationSelectionManager.resetLocationService();
		ticketProvider.onStationChangeRequested(this);
	}
	// Reloaded on every resume so the section reflects the stored abo, including one saved in
	// onActivityResult just before.
	aboSection.registration = aboSection.aboStorage.load();
	aboSection.updateView();
	updateSectionVisibility();
	TicketsApplication.getInstance2().getAnalyticsTracker()
		.trackScreen("Connection ticket");
    }

    @Override
    protected void onPause() {
	super.onPause();
	if (locationStarted) {
		locationStarted = false;
		stationSelectionManager.locationService.stop();
		ticketProvider.stationManager.locationService
				.stop();
	}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	stationSelectionManager.onPermissionsResult(this, requestCode, permissions, grantResults);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Station-selection results are passed to the provider only while an abo is stored.
		if (hasAbo()) {
			ticketProvider.onActivityResult(this,requestCode,data);

			if (requestCode == StationSelectionFlow.DESTINATION_REQUEST_CODE) {
				TicketsApplication.getInstance2().getAnalyticsTracker().tracker
						.send(new HitBuilders.EventBuilder()
								.setCategory("Connection ticket")
								.setAction("destination-select")
								.build());
			}
		}

		// a zone set was chosen for the abo
		if (resultCode == RESULT_OK && requestCode == 2341) {
			// Any section visibility change from the new abo is applied by the onResume that
			// follows this result.
			final String zoneSetString = data.getStringExtra("ZoneSetString");
			final TicketZoneSet zoneSet = TicketZoneSet.parse(zoneSetString);
			aboSection.registration = new AboZoneSet(zoneSet);
			aboSection.aboStorage.save(aboSection.registration);
			aboSection.updateView();
			TicketsApplication.getInstance2().getAnalyticsTracker().tracker
					.send(new HitBuilders.EventBuilder()
							.setCategory("Connection ticket")
							.setAction("abo-zone-added")
							.setLabel(zoneSetString)
							.build());
		}
	}

    @Override
    public final void onLocationSearchStarted() {
    }

    @Override
    public final void onLocationSearchStopped() {
    }

    @Override
    public final void onLocationFound(final Location location,
								final boolean isLastKnownLocation) {
		// Forwarded regardless of isLastKnownLocation, so a cached location is treated like a
		// fresh one.
		ticketProvider.onLocationFound(this, location);
    }

    @Override
    public final void onLocationNotFound() {
    }

    @Override
    public final void onLocationUpdateTimeout() {
    }

    @Override
    public final void onLocationSettingsDisabled() {
    }

    @Override
    public void onBackPressed() {
    	super.onBackPressed();
		// Clears any start station still waiting to be applied once the screen is left.
		ticketProvider.clearPendingStartStation();
    }

	@Override
	protected final List<TicketSection> getSections() {
		final TicketCatalog ticketCatalog = TicketsApplication.getInstance2().getTicketCatalog();

		ArrayList<TicketSection> result = new ArrayList<TicketSection>();
		result.add(ticketCatalog.getAllZoneTickets());

		return result;
	}

	@Override
	protected final void orderTicket(final Ticket selectedTicket) {
		TicketsApplication.getInstance2().getTicketCatalog();
		TicketCatalog.isLegacyFlowEnabled();
		TicketCatalog.isCityPassEnabled();
		TicketCatalog.isTicketMenuEnabled();
		TicketCatalog.isBetaEnabled();
		TicketCatalog.isNightModeEnabled();

		// The overview is configured without day-pass, child or price-type switches, with inline
		// class selection and without restricting to connecting routes.
		OrderOverviewParameters parameters = new OrderOverviewParameters(selectedTicket);

		parameters.showDayPassSwitch = false;
		parameters.showChildSwitchInsteadOfDiscounted = false;

		parameters.showPriceTypeSelection = false;
		parameters.showClassSelectionWhenInline = true;
		parameters.requestOnlyConnectingRoutes = false;

		// Parameters are prepared first so that startOrderOverview receives the prepared values.
		TicketsApplication.getInstance2().getFavoritesFlowManager().prepareOrderParameters(parameters);

		TicketsApplication.getInstance2().getFavoritesFlowManager().startOrderOverview(this, parameters);

		// The event is logged only for zone tickets described by a zone count; two zones give the
		// label "2".
		if (selectedTicket instanceof OrderZoneTicket) {
			final OrderZoneTicket ticket = (OrderZoneTicket) selectedTicket;
			if (ticket.zoneDescriptor instanceof NumberOfZones) {
				final NumberOfZones zones = (NumberOfZones) ticket.zoneDescriptor;

				TicketsApplication.getInstance2().getAnalyticsTracker().tracker
						.send(new HitBuilders.EventBuilder()
								.setCategory("Connection ticket")
								.setAction("connection-ticket-with-number-of-zones-select")
								.setLabel(String.valueOf(zones.zones))
								.build());
			}
		}

	}

    /**
     * Counts as having an abo whenever storage returns a non-null zone set.
     */
    private boolean hasAbo() {
		return aboService.load() != null;
	}

	/**
	 * Called from onResume and after an abo reset; hiding with GONE also frees the section's
	 * layout space.
	 */
	final void updateSectionVisibility() {
        if(hasAbo()) {
            sectionContainer.setVisibility(View.VISIBLE);
        } else {
            sectionContainer.setVisibility(View.GONE);
        }

    }
}
