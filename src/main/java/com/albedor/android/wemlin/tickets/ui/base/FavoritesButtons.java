package com.albedor.android.wemlin.tickets.ui.base;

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
}
