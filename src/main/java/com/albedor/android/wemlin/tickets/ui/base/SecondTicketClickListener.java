package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;
import android.view.View;

import com.albedor.android.wemlin.tickets.model.order.Ticket;
import com.albedor.android.wemlin.tickets.ui.buy.OrderOverviewParameters;
import com.albedor.android.wemlin.tickets.ui.buy.favorites.FavoritesFlowManager;

import java.util.List;

/**
 * Click listener for the second favorite.
 */
public final class SecondTicketClickListener implements View.OnClickListener {
   final OrderOverviewParameters orderParameters;
   final List tickets;
   final FavoritesButtons favoritesButtons;
   final Activity activity;

   /**
    * Public constructor.
    * @param buttons set of buttons
    * @param parameters order parameters
    * @param theActivity activity
    * @param favoriteTickets the favorite tickets the buttons show
    */
   public SecondTicketClickListener(
         final FavoritesButtons buttons,
         final OrderOverviewParameters parameters,
         final Activity theActivity,
         final List favoriteTickets) {
      this.favoritesButtons = buttons;
      this.orderParameters = parameters;
      this.tickets = favoriteTickets;
      this.activity = theActivity;
   }

   @Override
   public void onClick(final View view) {
      // Uses the second ticket, at index 1.
      final OrderOverviewParameters parameters =
            orderParameters.withTicket((Ticket) tickets.get(1));
      FavoritesFlowManager.prepareOrderParameters(parameters);
      FavoritesFlowManager.startOrderOverview(activity,
            parameters);
   }
}
