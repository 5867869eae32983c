package com.albedor.android.wemlin.tickets.ui.buy;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.NumberOfZones;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model.order.OrderZoneTicket;
import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.ui.base.StartStationManager;

/**
 * The flow for buying zone tickets.
 */
public final class ZoneTicketBuyFlow extends StationSelectionFlow {

	/**
	 * Creates a new buy flow.
	 * 
	 * @param stationSelectionChangeManager
	 *            The station manager to use. If <code>null</code>, the global
	 *            station manager is used.
	 */
	public ZoneTicketBuyFlow(final StartStationManager stationSelectionChangeManager) {
		// Passing true for refreshStationOnCancel means a start station picked in this flow is
		// cleared again by clearPendingStartStation, and true for showStationsWithinReach makes
		// the destination screen list stations within reach.
		super(stationSelectionChangeManager, true, true);
	}

	@Override
	protected boolean hasUsableStartStation() {
		return TicketsApplication.getInstance2().getTicketCatalog().isExpressEnabled();
	}

	@Override
	protected Ticket createTicket() {
		// The ticket starts as second class, full price, with one zone, using the application's
		// current start station, which may be null.
		OrderZoneTicket orderZoneTicket = new OrderZoneTicket(TicketClass.SECOND, PriceType.FULL, false,
				TicketsApplication.getInstance2().startStation, new NumberOfZones(1));
		// Setting special2 makes FavoritesFlowManager.prepareOrderParameters keep this ticket's
		// own start station and accept it even when no global start station is set.
		orderZoneTicket.special2 = true;
		return orderZoneTicket;
	}
}
