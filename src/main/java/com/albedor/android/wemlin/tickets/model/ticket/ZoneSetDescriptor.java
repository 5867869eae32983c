package com.albedor.android.wemlin.tickets.model.ticket;

/**
 * ZoneDescriptor implementation supporting that tickets shall be ordered based on a fixed zone set managed by the app.
 */
public class ZoneSetDescriptor extends ZoneDescriptor {

	/** the "official" zone set the ticket belongs to */
	private final TicketZoneSet zoneSet;

	/**
	 * The number of zones displayed. If <code>null</code> indicates that just {@link #zoneSet} should be used to
	 * display ticket zones.
	 */
	private final Integer displayZoneCount;

	public ZoneSetDescriptor(TicketZoneSet zoneSet) {
		this(zoneSet, null);
	}

	/**
	 * A null displayZoneCount means the zones are displayed from zoneSet alone.
	 */
	public ZoneSetDescriptor(TicketZoneSet zoneSet, Integer displayZoneCount) {
		this.zoneSet = zoneSet;
		this.displayZoneCount = displayZoneCount;
	}

	@Override
	public Object getZoneDescription() {
		return getZoneSet();
	}

	@Override
	public boolean isAllZones() {
		// Throws NullPointerException if constructed with a null zone set.
		return zoneSet.isAllZones();
	}

	public TicketZoneSet getZoneSet() {
		return zoneSet;
	}

	@Override
	public String describe() {
		return "ZoneSet-" + zoneSet.toDelimitedString();
	}

	public Integer getDisplayZoneCount() {
		return displayZoneCount;
	}

	@Override
	public String toString() {
		return describe();
	}
}
