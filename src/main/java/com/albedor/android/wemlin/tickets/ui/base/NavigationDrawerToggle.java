/*
 * Drawer toggle that asks the host activity to rebuild its options menu on every open and close.
 * This makes the menu callbacks run again and switch the action bar title between the app name and
 * the current section.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

public final class NavigationDrawerToggle extends ActionBarDrawerToggle {

        final NavigationDrawerFragment fragment;

        public NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity,
                DrawerLayout drawerLayout, int openDrawerContentDescRes,
                int closeDrawerContentDescRes) {
            super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
            this.fragment = fragment;
        }

        @Override
        public final void onDrawerClosed(View view) {
            super.onDrawerClosed(view);
            // The host activity is reachable only while the fragment is added, so a drawer event
            // that arrives at any other time skips the rebuild.
            if (fragment.isAdded()) {
                fragment.getActivity().supportInvalidateOptionsMenu();
            }
        }

        @Override
        public final void onDrawerOpened(View view) {
            super.onDrawerOpened(view);
            if (fragment.isAdded()) {
                fragment.getActivity().supportInvalidateOptionsMenu();
            }
        }
    }
