/*
 * Renders each purchase as two text lines in a ListView row. The upper line is the description of
 * the purchase's first ticket. The lower line joins that ticket's valid-to date, its class and a
 * ticket summary. The summary counts full, reduced and child tickets, except for multi-card
 * tickets, which show only the first ticket's price type.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.all;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;

import java.util.List;

public final class PurchaseListAdapter extends ArrayAdapter<Purchase> {

    private final int layoutResource;

    private final LayoutInflater inflater;

    public PurchaseListAdapter(final Context context, final int resource, final List<Purchase> objects) {
        super(context, resource, objects);
        layoutResource = resource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses a recycled row when given one; both text views are reset on every call, so no
        // stale text remains.
        View result = convertView;
        if (result == null) {
            // Inflated without a parent, so the row's root layout parameters from the layout file
            // are not applied.
            result = inflater.inflate(layoutResource, null);
        }
        final Purchase purchase = getItem(position);
        final TextView upperText = (TextView) result.findViewById(R.id.text1);
        final TextView lowerText = (TextView) result.findViewById(R.id.text2);

        final PurchasedTicketBase firstTicket = purchase.getFirstTicket();

        // get the title
        final String title = TicketsApplication.getInstance2().getTicketDescriptions().describePurchasedTicket(firstTicket);

        final String ticketClass;
        final String ticketDate;
        // Any class other than FIRST, null included, is shown as second class.
        if (TicketClass.FIRST.equals(firstTicket.ticketClass)) {
            ticketClass = TicketsApplication.getInstance2().getString(R.string.first_class);
        } else {
            ticketClass = TicketsApplication.getInstance2().getString(R.string.second_class);
        }
        // Only the first ticket's date and class appear, even if the purchase has more tickets.
        ticketDate = DateFormats.dateShort.get().format(firstTicket.getValidTo());

        final int numberOfReducedPrice = purchase.countTickets(PriceType.HALF_PRICE);
        final int numberOfNormalPrice = purchase.countTickets(PriceType.FULL);
        final int numberOfChildPrice = purchase.countTickets(PriceType.CHILD);

        String adults;
        // Only the adult label has a plural form; the reduced and child labels stay singular at
        // any count.
        if (numberOfNormalPrice > 1) {
            adults = TicketsApplication.getInstance2().getString(R.string.adults);
        } else {
            adults = TicketsApplication.getInstance2().getString(R.string.adult);
        }
        // There is no space after the x, so two adults give "2x" followed by the adults string. A
        // count of zero leaves the part empty.
        final String t1 = numberOfNormalPrice > 0 ? (Integer.toString(numberOfNormalPrice) + "x" + adults) : "";
        final String t2 = numberOfReducedPrice > 0 ? (Integer.toString(numberOfReducedPrice) + "x" + TicketsApplication.getInstance2().getString(R.string.reduced)) : "";
        final String t3 = numberOfChildPrice > 0 ? (Integer.toString(numberOfChildPrice) + "x" + TicketsApplication.getInstance2().getString(R.string.child)) : "";
        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(t1)) {
            sb.append(t1);
        }
        if (!TextUtils.isEmpty(t2)) {
            // A separator goes in only when something is already written. Example: 0 full, 2
            // reduced and 1 child give "2xreduced, 1xchild" with the localized labels.
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(", ");
            }
            sb.append(t2);
        }
        if (!TextUtils.isEmpty(t3)) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(", ");
            }
            sb.append(t3);
        }
        // multi-card tickets show their price type instead of the counts
        final String ticketsNumberText;
        // Checked on the first ticket only, and any price type other than FULL or CHILD is shown
        // as reduced.
        if (purchase.getFirstTicket() instanceof MultiCardTicket) {
            if (purchase.getFirstTicket().priceType.equals(PriceType.FULL)) {
                ticketsNumberText = TicketsApplication.getInstance2().getString(R.string.adult);
            } else if (purchase.getFirstTicket().priceType.equals(PriceType.CHILD)) {
                ticketsNumberText = TicketsApplication.getInstance2().getString(R.string.child);
            } else {
                ticketsNumberText = TicketsApplication.getInstance2().getString(R.string.reduced);
            }
        } else {
            ticketsNumberText = sb.toString();
        }

        // When no tickets are counted, the summary is empty and the text ends with the separator
        // after the class.
        final String alignedText = ticketDate + ", " + ticketClass + ", " + ticketsNumberText;
        upperText.setText(title);
        lowerText.setText(alignedText);

        return result;
    }

}
