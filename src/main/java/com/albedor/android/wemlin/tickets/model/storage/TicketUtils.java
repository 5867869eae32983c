/*
 * Turns purchases into ticket records stamped with each purchase's stored and server times, pulls
 * the tickets back out of records, and decides whether a ticket is VALID or EXPIRED at a given
 * moment. Validity compares minute-truncated times with a two-minute early window, and a
 * multi-ride card counts as expired until it has a last stamp. filterByValidity applies that check
 * at the current time and drops multi-ride cards with no used rides, whatever status is asked for.
 * Most entry points reject null or empty input through Guava Preconditions.
 */
package com.albedor.android.wemlin.tickets.model.storage;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.model2.AgencyListDescriptor;
import com.albedor.android.wemlin.tickets.model2.Descriptor;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.TicketRecord;
import com.albedor.android.wemlin.tickets.core.model.purchase.TicketStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class TicketUtils {

    /**
     * Clears seconds (Calendar field 13) and milliseconds (field 14) in the default time zone, so
     * 10:00:59.999 becomes 10:00:00.000.
     */
    private static long truncateToMinute(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Every record from one purchase shares that purchase's storedTime and serverTime; an empty
     * ticket list throws IllegalArgumentException.
     */
    private static List<TicketRecord> timestampTickets(Purchase purchase) {
        Preconditions.checkNotNull(purchase);
        Preconditions.checkNotNull(purchase.tickets);
        Preconditions.checkArgument(!purchase.tickets.isEmpty());
        List<PurchasedTicketBase> tickets = purchase.tickets;
        List<TicketRecord> timestampedTickets = new ArrayList(tickets.size());
        for (PurchasedTicketBase ticket : tickets) {
            Preconditions.checkNotNull(ticket);
            Preconditions.checkNotNull(purchase);
            timestampedTickets.add(new TicketRecord(ticket, purchase.storedTime, purchase.serverTime));
        }
        return timestampedTickets;
    }

    /**
     * Keeps record order; an empty list throws rather than giving an empty result.
     */
    public static List<PurchasedTicketBase> extractTickets(List<TicketRecord> timestampedTickets) {
        Preconditions.checkNotNull(timestampedTickets);
        Preconditions.checkArgument(!timestampedTickets.isEmpty());
        List<PurchasedTicketBase> tickets = new ArrayList();
        for (TicketRecord ticket : timestampedTickets) {
            tickets.add(ticket.ticket);
        }
        return tickets;
    }

    public static List<TicketRecord> filterByValidity(List<TicketRecord> tickets, TicketStatus validity) {
        return filterByValidityAt(new Date(), tickets, validity);
    }

    /**
     * Null and any descriptor that is not an agency list give false; an agency list needs at least
     * two agencies.
     */
    public static boolean hasMultipleZones(Descriptor zoneDescriptor) {
        return (zoneDescriptor instanceof AgencyListDescriptor) && ((AgencyListDescriptor) zoneDescriptor).agencies.size() > 1;
    }

    /**
     * A record is kept when its status equals validity; a multi-ride card with no used rides is
     * skipped for either status, and an empty input list throws.
     */
    private static List<TicketRecord> filterByValidityAt(Date someDate, List<TicketRecord> tickets, TicketStatus validity) {
        Preconditions.checkNotNull(someDate);
        Preconditions.checkNotNull(tickets);
        Preconditions.checkArgument(!tickets.isEmpty());
        List<TicketRecord> filteredTickets = new ArrayList(tickets.size());
        for (TicketRecord ticket : tickets) {
            if (!(ticket.ticket instanceof MultiCardTicket) || !((MultiCardTicket) ticket.ticket).getUsedRides().isEmpty()) {
                TicketStatus ticketValidity = getTicketValidity(someDate, ticket.ticket);
                if (validity.equals(ticketValidity)) {
                    filteredTickets.add(ticket);
                }
            }
        }
        return filteredTickets;
    }

    /**
     * Records come out purchase by purchase, in each purchase's ticket order; a purchase with no
     * tickets throws.
     */
    public static List<TicketRecord> flattenPurchases(List<Purchase> purchases) {
        Preconditions.checkNotNull(purchases);
        Preconditions.checkArgument(!purchases.isEmpty());
        List<TicketRecord> result = new ArrayList();
        for (Purchase purchase : purchases) {
            result.addAll(timestampTickets(purchase));
        }
        return result;
    }

    /**
     * Worked example: validFrom 10:00:30 truncates to 10:00, so the window opens at 09:58; validTo
     * 11:00:59 truncates to 11:00, and both ends are inclusive. A date of 11:00:45 therefore gives
     * VALID and 09:57:59 gives EXPIRED. A ticket whose window has not opened yet is also reported
     * as EXPIRED, since only these two statuses are returned.
     */
    public static TicketStatus getTicketValidity(Date date, PurchasedTicketBase ticket) {
        Preconditions.checkNotNull(date);
        Preconditions.checkNotNull(ticket);
        boolean valid;
        if (!(ticket instanceof MultiCardTicket) || ((MultiCardTicket) ticket).getLastStamp() != null) {
            long now = truncateToMinute(date);

            // tickets count as valid from two minutes before their start
            long from = truncateToMinute(ticket.getValidFrom()) - 120000L;

            long to = truncateToMinute(ticket.getValidTo());
            valid = now >= from && now <= to;
        } else {
            valid = false;
        }
        if (valid) {
            return TicketStatus.VALID;
        }
        return TicketStatus.EXPIRED;
    }

    /**
     * Returns at the first ticket that is EXPIRED at now, so a single expired ticket is enough for
     * true.
     */
    public static boolean hasExpiredTicket(Date now, Purchase purchase) {
        Preconditions.checkNotNull(now);
        Preconditions.checkNotNull(purchase);
        Preconditions.checkNotNull(purchase.tickets);
        Preconditions.checkArgument(!purchase.tickets.isEmpty());
        for (PurchasedTicketBase ticket : purchase.tickets) {
            if (TicketStatus.EXPIRED.equals(getTicketValidity(now, ticket))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the hour of day (Calendar field 11, 0 to 23), so with hour 14 a time of 14:05 gives
     * true and 13:59 gives false.
     */
    public static boolean isAtOrAfterHour(Calendar cal, int hour) {
        return (cal.get(11) >= hour) && (cal.get(12) >= 0);
    }
}
