package com.albedor.android.wemlin.tickets.model;

/**
 * Interface to represent a ticket info
 */
public interface TicketInfo {
	/**
	 * Gets the displayable (short) name of this ticket info.
	 * 
	 * @return short displayable name, e.g. "Lower Class (2nd)"
	 */
	public String getTitle();

	/**
	 * Gets a (optional) subtitle to allow more information about the ticket info - e.g. long name
	 * 
	 * @return subtitle, never <code>null</code>
	 */
	public String getSubtitle();
}
