/*
 * Fills in the front view of a purchased ticket after the superclass has built it. For every
 * ticket except multi-ride cards, it looks up the validity, class-and-type and return-indicator
 * views by id and overwrites them. The inflated layout needs those ids, or the lookups yield null.
 * Day passes also get a validity label and their valid-from date. Every other ticket keeps
 * whatever validity text the superclass set.
 */
package com.albedor.android.wemlin.tickets.ui.service.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;

import java.text.SimpleDateFormat;

/**
 * Service to show ticket layouts.
 */
public class TicketViewInflater extends TicketViewService {

    @Override
    public final View createFrontView(LayoutInflater inflater, PurchasedTicketBase ticket) {
        View view = super.createFrontView(inflater, ticket);

        // Multi-card tickets keep the front view exactly as the superclass built it.
        if (!(ticket instanceof MultiCardTicket)) {
            TextView validLabel = (TextView) view.findViewById(R.id.ticketLayoutValidUntilLabel);
            TextView validFrom = (TextView) view.findViewById(R.id.ticketLayoutValidUntil);
            TextView classAndType = (TextView) view.findViewById(R.id.ticketLayoutPriceTypeAndClass);
            ImageView ivReturnIndicator = (ImageView) view.findViewById(R.id.ticketLayoutReturnTicket);

            // Only day passes replace the label and show the long-format valid-from date, in the
            // view whose id names the valid-until field.
            if (ticket instanceof PurchasedDayPassTicket) {
                String valid = TicketsApplication.getInstance2().getResources().getString(R.string.valid);
                validLabel.setText(valid);
                SimpleDateFormat dateFormatLong = DateFormats.dateLong.get();
                validFrom.setText(dateFormatLong.format(ticket.getValidFrom()));
            }


            String classDescription;
            // Any class other than FIRST, null included, falls to the second-class text.
            if (TicketClass.FIRST.equals(ticket.ticketClass)) {
                classDescription = TicketsApplication.getInstance2().getResources().getString(R.string.first_class_number);
            } else
                classDescription = TicketsApplication.getInstance2().getResources().getString(R.string.second_class_number);

            String typeDescription;
            // FULL maps to adult and HALF_PRICE to reduced; every other value, null included, maps
            // to child.
            if (PriceType.FULL.equals(ticket.priceType))
                typeDescription = TicketsApplication.getInstance2().getResources().getString(R.string.adult);
            else if (PriceType.HALF_PRICE.equals(ticket.priceType))
                typeDescription = TicketsApplication.getInstance2().getResources().getString(R.string.reduced);
            else
                typeDescription = TicketsApplication.getInstance2().getResources().getString(R.string.child);

            // Builds the class text formatted by HtmlUtils.toBoldHtml, a space, the plain class
            // suffix, a space, then the formatted type text, and keeps the final CharSequence.
            CharSequence typeDescAndClass = DescriptionBuilder.ofFormatted(classDescription)
                    .append(" ")
                    .append(TicketsApplication.getInstance2().getResources().getString(R.string.ticket_class_suffix))
                            .append(" ")
                    .appendFormatted(typeDescription).text;

            // The return-ticket indicator is hidden for every ticket that reaches this branch.
            ivReturnIndicator.setVisibility(View.GONE);
            classAndType.setText(typeDescAndClass);
        }

        return view;
    }

}
