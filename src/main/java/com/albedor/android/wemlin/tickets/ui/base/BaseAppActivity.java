package com.albedor.android.wemlin.tickets.ui.base;

import android.support.v7.app.ActionBar;

/**
 * Base class of the app's screens: listens for resource refreshes and shows errors (through its
 * superclasses), and shows the title of the current section.
 */
public abstract class BaseAppActivity extends RefreshReceiverActivity {

    public void updateTitle(CharSequence title) {
        setTitle(title);
    }

    /**
     * The action bar shows every title the screen is given, also after a title was set on the bar
     * itself (the open drawer shows the app name there), which the bar would otherwise keep.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
