package com.albedor.android.wemlin.tickets.ui.buy;

import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;

import java.io.Serializable;

/**
 * This class can be used to configure the OrderOverviewActivity when calling
 * {@link com.albedor.android.wemlin.tickets.ui.buy.favorites.FavoritesFlowManager#startOrderOverview(android.app.Activity, OrderOverviewParameters)}.
 */
public final class OrderOverviewParameters implements Serializable, Cloneable {

	/** The ticket to display/buy. */
	public Ticket ticket = null;
	
	/** The end station to display. Will only be used if {@link #showEndStation} is set to true. */
	public StationInfo endStation = null;
	
	/** 
	 * If true, the order overview will display a field for the end station. See also
	 * {@link #endStation}. Default is true.
	 */
	public boolean showEndStation = true;
	
	/**
	 * If true, the order overview will display a group for the day pass bought alone.
	 * Default is false.
	 */
	public boolean showDayPassSwitch = false;
	
	/**
	 * If true, the order overview will display a group for a child with ticket, instead
	 * of the default "child ticket must be bought with child" group.
	 * Default is false.
	 */
	public boolean showChildSwitchInsteadOfDiscounted = false;
	
	/**
	 * If the ticket type is eligible and this property is true, the order overview
	 * will let the user choose one of the price types.
	 * Default is false.
	 */
	public boolean showPriceTypeSelection = false;
	
	/**
	 * If true, and when a travel class selection is presented with radio buttons,
	 * they are shown within the order overview. This is true by default.
	 */
	public boolean showClassSelectionWhenInline = true;
	
	/** Passed to the order overview as the "requestOnlyConnectingRoutes" extra. */
	public boolean requestOnlyConnectingRoutes = false;
	
	
	/**
	 * Creates a new order overview parameters object with default values.
	 */
	public OrderOverviewParameters() {
	}
	
	/**
	 * Creates a new order overview parameters object with the {@link #ticket}
	 * property set. Should be used most of the time, since it's the most important
	 * field.
	 * @param ticket The ticket to set.
	 */
	public OrderOverviewParameters(final Ticket ticket) {
		// The other fields keep their declared defaults: showEndStation and
		// showClassSelectionWhenInline are true, and every other flag is false.
		this.ticket = ticket;
	}
	
	/**
	 * Returns a new shallow copy of this object with the {@link #ticket} property changed.
	 * @param newTicket The new value for the {@link #ticket} property.
	 * @return the new object.
	 */
	public final OrderOverviewParameters withTicket(final Ticket newTicket) {
		try {
			// clone() is Object's field-by-field copy, so the copy shares the old endStation
			// reference; only the ticket field is replaced.
			OrderOverviewParameters result = (OrderOverviewParameters) clone();
			result.ticket = newTicket;
			return result;
		} catch (CloneNotSupportedException e) {
			// Since this class implements Cloneable, this exception is not expected; it is wrapped
			// so callers need not handle a checked exception.
			throw new RuntimeException("Can not clone order overview parameters", e);
		}
	}
	
}
