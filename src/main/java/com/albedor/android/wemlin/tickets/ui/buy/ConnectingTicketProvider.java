/*
 * Supplies the ticket that the connecting-ticket station selection flow orders: a validated
 * second-class, full-price zone ticket for one zone, starting at the application's current start
 * station. When an abo is stored, its zone set is copied onto that ticket. The remaining overrides
 * each return one feature flag read from the application's ticket catalog.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneSet;
import com.albedor.android.wemlin.tickets.model.abo.AboZoneStorage;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.ui.base.StartStationManager;

/**
 * Implements the functionality required to buy the abo-tickets.
 */
public final class ConnectingTicketProvider extends StationSelectionFlow {

	private final AboZoneStorage aboService;

	/**
	 * Both flags passed to the base flow are false, and the storage is kept to be read on each
	 * createTicket call.
	 */
	public ConnectingTicketProvider(
			final StartStationManager managerParam, final AboZoneStorage aboService) {
		super(managerParam,false, false);
		this.aboService = aboService;
	}

	@Override
	protected final Ticket createTicket() {
		// The ticket starts from the station held by the application at call time, so a later
		// change of start station affects only tickets created afterwards.
		final OrderZoneTicket prefillData = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL,
				false, TicketsApplication.getInstance2().startStation, new NumberOfZones(1));
		prefillData.validated = true;

		// Loaded on every call, so a zone set saved or reset since the last ticket is picked up;
		// with no abo the ticket keeps no zone set.
		AboZoneSet abo = this.aboService.load();
		if(abo != null) {
			prefillData.zoneSet = abo.zoneSet;
		}
		return prefillData;
	}

	/**
	 * Each flag is read at call time, so catalog changes affect the next check.
	 */
	@Override
	protected final boolean hasUsableStartStation() {
		return TicketsApplication.getInstance2().getTicketCatalog().isLegacyFlowEnabled();
	}

	@Override
	protected final boolean showChildSwitch() {
		return TicketsApplication.getInstance2().getTicketCatalog().isCityPassEnabled();
	}

	@Override
	protected final boolean showClassSelectionInline() {
		return TicketsApplication.getInstance2().getTicketCatalog().isTicketMenuEnabled();
	}

	@Override
	protected final boolean showPriceTypeSelection() {
		return TicketsApplication.getInstance2().getTicketCatalog().isNightModeEnabled();
	}

	@Override
	protected final boolean requestOnlyConnectingRoutes() {
		return TicketsApplication.getInstance2().getTicketCatalog().isBetaEnabled();
	}

}
