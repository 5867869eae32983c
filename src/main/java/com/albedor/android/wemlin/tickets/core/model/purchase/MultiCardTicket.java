/*
 * Models a multi-ride card ticket that takes its class, price type, special flag and type name
 * from a prototype ticket and counts used rides against a fixed total. Used rides are stamps kept
 * in a list whose first element is read as the latest stamp. The inherited validity getters return
 * that stamp's dates, so they need at least one stamp. The card's own validity is kept in
 * validFrom2 and validTo2. Cards sort by sortIndex and are equal when their code, order id and
 * used-ride count match.
 */
package com.albedor.android.wemlin.tickets.core.model.purchase;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.serialization.Versioned;
import org.apache.commons.lang.StringUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MultiCardTicket extends PurchasedTicketBase implements Versioned, Comparable {

    public final String orderId;

    /**
     * The card's own code, kept here because the constructor passes null as the inherited ticket
     * code.
     */
    public final String code2;

    public final PurchasedTicketBase prototype;

    public final int totalRides;

    /**
     * Stamps with the latest first, stored as passed in rather than copied, and never null after
     * construction.
     */
    private final List<PurchasedTicketBase> usedRides;

    /**
     * Card-wide validity is kept separately because getValidFrom and getValidTo report the latest
     * stamp's dates instead.
     */
    public final Date validFrom2;

    public final Date validTo2;

    public final Map<String, String> validityText;

    public final String transferCode;

    public final long sortIndex;

    public final String leftLogoImageUrl;

    public final String rightLogoImageUrl;

    @Override
    public int compareTo(Object o) {

        final MultiCardTicket that = (MultiCardTicket) o;

        // Only the sign of the difference is returned: for example, sortIndex 5 against 9 gives -4
        // and so -1, which orders cards by ascending sortIndex.
        long diff = sortIndex - that.sortIndex;

        return (diff < 0) ? -1 : ((diff > 0) ? 1 : 0);
    };

    /**
     * Construct a MFK ticket from a prototype ticket.
     *
     * @param code2 the code of this ticket
     * @param prototype a standard ticket type to serve as prototype.
     * @param multiCardValidTo as returned from the server
     * @param multiCardValidFrom as returned from the server
     * @param price price of a MFK
     */
    public MultiCardTicket(String orderId, String code2, String transferCode, PurchasedTicketBase prototype, Date multiCardValidFrom,
        Date multiCardValidTo, float price, int totalRides, List<PurchasedTicketBase> usedRides,
        Map<String, String> validityText, long sortIndex, final String leftLogoImageUrl, final String rightLogoImageUrl) {
        super(prototype.ticketClass, prototype.priceType, prototype.special, multiCardValidFrom,
            multiCardValidTo, null, price,
            prototype.typeName);
        // A null order id or ride list throws NullPointerException, while validityText and both
        // logo URLs may be null.
        Preconditions.checkNotNull(orderId);
        Preconditions.checkNotNull(prototype);
        Preconditions.checkNotNull(usedRides);
        this.code2 = code2;
        this.transferCode = transferCode;
        this.orderId = orderId;
        this.totalRides = totalRides;
        this.prototype = prototype;
        this.validFrom2 = multiCardValidFrom;
        this.validTo2 = multiCardValidTo;
        this.usedRides = usedRides;
        this.validityText = validityText;
        this.sortIndex = sortIndex;
        this.leftLogoImageUrl = leftLogoImageUrl;
        this.rightLogoImageUrl = rightLogoImageUrl;
    }

    public final List<PurchasedTicketBase> getUsedRides() {

        return usedRides == null ? new ArrayList<PurchasedTicketBase>() : usedRides;
    }

    /**
     * For example, totalRides 6 with two stamps returns 4.
     */
    public final int getRemainingRides() {
        int ret = totalRides;
        if (usedRides != null) {
            ret -= usedRides.size();
        }
        return ret;
    }

    /**
     * The valid-from date of the last stamp; requires at least one stamp
     */
    @Override
    public final Date getValidFrom() {
        PurchasedTicketBase lastRide = getLastStamp();
        // Throws NullPointerException with this message when the card has no stamps yet.
        Preconditions.checkNotNull(lastRide, "getValidFrom() called on an MFK before there are stamps");
        return lastRide.getValidFrom();
    }

    /**
     * Returns the last stamp of this ticket, or null if there is none
     */
    public final PurchasedTicketBase getLastStamp() {
        // Index 0 is taken as the latest stamp, so the list must be kept newest-first.
        return usedRides != null && !usedRides.isEmpty() ? usedRides.get(0) : null;
    }

    /**
     * The valid-to date of the last stamp; requires at least one stamp
     */
    @Override
    public final Date getValidTo() {
        PurchasedTicketBase lastRide = getLastStamp();
        Preconditions.checkNotNull(lastRide, "getValidTo() called on an MFK before there are stamps");
        return lastRide.getValidTo();
    }

    public final boolean hasTransferCode() {
        // Returns false for both a null and an empty transfer code.
        return !StringUtils.isEmpty(transferCode);
    }

    @Override
    public final int getVersion() {
        // Reports version 3 to the Versioned serialization contract.
        return 3;
    }

    @Override
    public boolean equals(Object o) {

        boolean ret = true;

        if (this == o) {
            ret = true;
        } else if (!(o instanceof MultiCardTicket)) {
            ret = false;
        } else {
            MultiCardTicket multiCardTicket2 = (MultiCardTicket) o;
            // Codes and order ids are compared null-safely, so a card with two stamps and the same
            // card with three are unequal even though their ids match.
            ret = code2 != null ? code2.equals(multiCardTicket2.code2) : multiCardTicket2.code2 == null;

            if (ret) {
                ret = orderId != null ? orderId.equals(multiCardTicket2.orderId) : multiCardTicket2.orderId == null;

                if (ret) {
                    ret = usedRides.size() == multiCardTicket2.getUsedRides().size();
                }
            }
        }

        return ret;
    }

    @Override
    public int hashCode() {
        // Only the order id and code go into the hash, so cards that differ just in stamp count
        // share a hash, which equals permits.
        int result = orderId != null ? orderId.hashCode() : 0;
        result = 31 * result + (code2 != null ? code2.hashCode() : 0);
        return result;
    }

}
