/*
 * Calls syncState on the given fragment's drawerToggle when run. The toggle is read at run time,
 * so it must be assigned by then.
 */
package com.albedor.android.wemlin.tickets.ui.base;

// runnable for syncing the drawer state
public final class DrawerSyncRunnable implements Runnable {

        final NavigationDrawerFragment fragment;

        public DrawerSyncRunnable(NavigationDrawerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void run() {
            fragment.drawerToggle.syncState();
        }

    }
