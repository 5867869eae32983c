package com.albedor.android.wemlin.tickets.multicard;

import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.model.storage.TicketUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Reads the multi-card confirmation flag and picks the multi-card tickets
 * out of a list of purchases.
 * 
 * 
 */
public final class MultiCardTicketStore {

	public Boolean mfkConfirm;

	public PreferenceStorage storage;

	public MultiCardTicketStore(final PreferenceStorage storage) {
		this.storage = storage;
	}

	public boolean isMfkConfirmed() {
		// The stored flag is read once and cached; later changes in storage are not seen by this
		// instance.
		if (mfkConfirm == null) {
			mfkConfirm = storage.getBoolean("mfkConfirm", false);
		}
		return mfkConfirm;
	}
	
	/**
	 * Extracts multi-card tickets from the given purchases.
	 * 
	 * @param purchases
	 *            to be filtered.
	 * 
	 * @return the multi-card tickets from the list of purchases that have
	 *         remaining rides or that have used rides and are currently valid.
	 *         If there are none then an empty list will be returned. The list
	 *         will be sorted with the natural order of multi-card tickets.
	 */
	public static List<MultiCardTicket> filterMultiCardTickets(
			List<Purchase> purchases) {
		List<MultiCardTicket> tickets = new ArrayList<MultiCardTicket>();
		// Null or empty input yields an empty list, never null.
		if (purchases != null && purchases.size() > 0) {
			for (Purchase purchase : purchases) {
				PurchasedTicketBase firstPurchasedTicket = purchase
						.getFirstTicket();
				if (firstPurchasedTicket instanceof MultiCardTicket) {
					MultiCardTicket ticket = (MultiCardTicket) firstPurchasedTicket;
					// A ticket is kept if it still has rides, or if rides were used and it is
					// valid right now.
					boolean hasRemainingRides = ticket.getRemainingRides() > 0;
					boolean isRoundtripTicketInvalid = !ticket.getUsedRides()
							.isEmpty()
							&& TicketStatus.VALID.equals(TicketUtils
									.getTicketValidity(new Date(), ticket));
					if (hasRemainingRides || isRoundtripTicketInvalid) {
						tickets.add((MultiCardTicket) firstPurchasedTicket);
					}
				}
			}
			// Sorting relies on the natural order of multi-card tickets.
			Collections.sort(tickets);
		}
		return tickets;
	}

}
