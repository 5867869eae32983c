package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.albedor.android.wemlin.tickets.ui.buy.favorites.FavoritesFlowManager;

/**
 * Class describing hasFavorites and an action button with or without the text
 * of the first, or first and second favorite.
 */
public final class FavoritesButtons {

   /**
    * Button which opens up the full dialog to select stations.
    */
   public Button actionButton;

   /**
    * Button showing favorite 1, in case it exists.
    */
   public Button secondaryButton;

   /**
    * Button showing favorite 2, in case it exists.
    */
   public Button tertiaryButton;

   /**
    * Stored here but not read by this class.
    */
   FavoritesFlowManager flowManager;

   /**
    * Whether favorites exist or not.
    */
   public boolean hasFavorites;

   /**
    * Public constructor.
    * @param favoritesFlowManager flow manager
    */
   public FavoritesButtons(final FavoritesFlowManager favoritesFlowManager) {
      this.flowManager = favoritesFlowManager;
   }

   /**
    * Makes the first button of the holder the action button, with the given listener. No source
    * of favourite tickets feeds the secondary and tertiary buttons, so there are no favourites.
    * @param activity the hosting activity
    * @param holder the view holding the buttons
    * @param listener the listener of the action button
    */
   public void bindButton(final Activity activity, final ViewGroup holder,
         final View.OnClickListener listener) {
      hasFavorites = false;
      for (int i = 0; i < holder.getChildCount() && actionButton == null; i++) {
         if (holder.getChildAt(i) instanceof Button) {
            actionButton = (Button) holder.getChildAt(i);
         }
      }
      if (actionButton != null) {
         actionButton.setOnClickListener(listener);
      }
   }
}
