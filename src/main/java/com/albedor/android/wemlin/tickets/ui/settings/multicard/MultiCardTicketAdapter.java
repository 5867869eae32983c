/*
 * Fills a list row for a multi-ride card ticket. The top line gives its description and price
 * type, and the bottom line gives its class and end of validity. A status area shows the remaining
 * rides, an in-transfer marker or an in-use marker. getView delegates to the static binders, which
 * other screens can call directly with their own inflater and transfer flag. The transparent
 * variant also strips the row's white background.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.core.model.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.core.model.purchase.PurchasedTicketBase;
import com.albedor.android.wemlin.tickets.core.model.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.model2.TicketClass;
import com.albedor.android.wemlin.tickets.model2.PriceType;
import com.albedor.android.wemlin.tickets.model.storage.TicketUtils;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;

import java.util.Date;
import java.util.List;

public final class MultiCardTicketAdapter extends ArrayAdapter<MultiCardTicket> {
	public MultiCardTicketAdapter(final Context context, final int textViewResourceId,
			final List<MultiCardTicket> datas) {
		super(context, textViewResourceId, datas);
	}

	@Override
	public View getView(final int position, final View contentView, final ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(getContext());
		final MultiCardTicket multicardTicket = getItem(position);
		// A ticket counts as in transfer when it carries a transfer code.
		return bindTicketView(contentView, inflater, multicardTicket, multicardTicket.hasTransferCode());
	}

	/**
	 * Keeps the row's own background; the transparency variant drops it.
	 */
	public static View bindTicketView(final View contentViewParam, final LayoutInflater inflater, final MultiCardTicket purchasedMultiCardTicket, final boolean isInTransfer) {
		return bindTicketViewWithTransparency(contentViewParam, inflater, purchasedMultiCardTicket, isInTransfer, false);
	}
	
	public static View bindTicketViewWithTransparency(final View contentViewParam, final LayoutInflater inflater, final MultiCardTicket purchasedMultiCardTicket, final boolean isInTransfer, final boolean isTransparentBackground) {

		final View contentView;
		// A recycled row is rebound in place. A new one is inflated without a parent, so the
		// root's layout attributes from the XML are not applied.
		if (contentViewParam == null) {
			contentView = inflater.inflate(R.layout.mfk_list_item, null);
		} else {
			contentView = contentViewParam;
		}


		final ViewGroup whiteBackgroundHolder = (ViewGroup) contentView.findViewById(R.id.mfkChooserWhiteBackgroundHolder);
		
		final TextView upperText;
		final TextView bottomText;
		final TextView ridesText;
		final TextView inTransferText;
		final TextView inUseText;
		upperText = (TextView) contentView.findViewById(R.id.mfkChooserUpperText);
		bottomText = (TextView) contentView.findViewById(R.id.mfkChooserBottomText);
		ridesText = (TextView) contentView.findViewById(R.id.mfkChooserRidesText);
		inTransferText = (TextView) contentView.findViewById(R.id.mfkChooserInTransferText);
		inUseText = (TextView) contentView.findViewById(R.id.mfkChooserInUseText);

		// Both the drawable and the color are replaced, so nothing of the layout's white
		// background shows through.
		if(isTransparentBackground) {
		    //noinspection deprecation
		    whiteBackgroundHolder.setBackgroundDrawable(null);
		    whiteBackgroundHolder.setBackgroundColor(Color.TRANSPARENT);
		}
		
		String priceTypeString;
		// priceType must not be null here. FULL maps to the adult label, CHILD to the child label,
		// and every other value to the reduced label.
		if (purchasedMultiCardTicket.priceType.equals(PriceType.FULL)) {
            priceTypeString = TicketsApplication.getInstance2().getString(R.string.adult);
        } else if (purchasedMultiCardTicket.priceType.equals(PriceType.CHILD)) {
            priceTypeString = TicketsApplication.getInstance2().getString(R.string.child);
        } else {
            priceTypeString = TicketsApplication.getInstance2().getString(R.string.reduced);
        }
		final String upperTextString = TicketsApplication.getInstance2().getTicketDescriptions()
                .describePurchasedTicket((PurchasedTicketBase) purchasedMultiCardTicket) + ", " + priceTypeString;

		String ticketClassString;
		// Comparing from the constant's side lets a null class fall through to the second-class
		// label, like any value other than FIRST.
		if (TicketClass.FIRST.equals(purchasedMultiCardTicket.ticketClass)) {
            ticketClassString = TicketsApplication.getInstance2().getString(R.string.first_class);
        } else {
		    ticketClassString = TicketsApplication.getInstance2().getString(R.string.second_class);
		}

		final String date = DateFormats.dateLong.get().format(purchasedMultiCardTicket.validTo2);

		// The valid-until label is lowercased so it reads mid-sentence after the class, as in
		// "<class>, valid until <date>".
		final String bottomTextString =
		        ticketClassString + ", "
		                + TicketsApplication.getInstance2().getString(R.string.valid_until).toLowerCase() + " "
		                + date;
		
		
		upperText.setText(upperTextString);

		bottomText.setText(bottomTextString);

		// Status is taken against the current time when the row is bound, so a row changes only
		// when the list rebinds it.
		final TicketStatus validity = TicketUtils.getTicketValidity(new Date(), purchasedMultiCardTicket);
		// For an EXPIRED status the row shows either the in-transfer label or the ride count; any
		// other status shows the in-use label and hides the ride count.
		if (TicketStatus.EXPIRED.equals(validity)) {
			if (isInTransfer) {
				ridesText.setVisibility(View.GONE);
				inTransferText.setVisibility(View.VISIBLE);
				inUseText.setVisibility(View.GONE);
			} else {
				inTransferText.setVisibility(View.GONE);
				ridesText.setVisibility(View.VISIBLE);
				inUseText.setVisibility(View.GONE);
			}
		} else {
			inUseText.setVisibility(View.VISIBLE);
			ridesText.setVisibility(View.GONE);
		}

		final int remainingRides = purchasedMultiCardTicket.getRemainingRides();
		final String ridesString;
		// Above one, the plural string gets the count, so 3 gives the rides_left text with 3; 1 or
		// less uses the singular string formatted with 1.
		if (remainingRides > 1) {
            ridesString = TicketsApplication.getInstance2().getString(R.string.rides_left, remainingRides);
        } else {
            ridesString = TicketsApplication.getInstance2().getString(R.string.ride_left, 1);
        }

		// The ride text is set even when its view is hidden, so it is ready if a later bind shows
		// it.
		ridesText.setText(ridesString);

		return contentView;
	}
}
