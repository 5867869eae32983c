package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

/**
 * Interface for host of App Link Manager.
 */
public interface AppLinkHost {

   /**
    * @return button that leads to launching the app link.
    */
   TextView getLinkView();

   /**
    * Tries to obtain {@link FragmentActivity} that is being hosted by this
    * fragment.
    * 
    * @return {@link FragmentActivity}
    */
   FragmentActivity getActivity();

   /**
    * Load a string resource.
    * 
    * @param resId
    *           the resource ID
    * @return the string
    */
   String getString(final int resId);

   /**
    * Start an activity.
    * 
    * @param intent
    *           the intent
    */
   void startActivity(final Intent intent);
}
