package com.albedor.android.wemlin.tickets.ui.base;

import android.content.DialogInterface;
import android.view.View;

/**
 * This is a generic {@link android.content.DialogInterface.OnClickListener}
 * that requests focus to the targetView when
 * the user clicks the corresponding button of the dialog.
 * 
 */
public final class FocusClickListener implements
      DialogInterface.OnClickListener {

   private final View focusView;
   private final Runnable action;

   /**
    * 
    * {@link android.content.DialogInterface.OnClickListener}
    * constructor.
    * 
    * @param targetView view
    * @param runnable action
    */
   public FocusClickListener(final View targetView,
         final Runnable runnable) {
      this.focusView = targetView;
      this.action = runnable;
   }

   /**
    * 
    * {@link android.content.DialogInterface.OnClickListener}
    * constructor.
    * 
    * @param targetView targetView
    */
   public FocusClickListener(final View targetView) {
      this.focusView = targetView;
      this.action = null;
   }

   /**
    * {@inheritDoc}
    */
   public void onClick(final DialogInterface dialog, final int which) {
      // Focus is requested before the optional action runs, so the action sees the focused view.
      focusView.requestFocus();
      // The action is null when this listener was made with the view-only constructor.
      if (action != null) {
         action.run();
      }
   }
}
