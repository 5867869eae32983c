package com.albedor.android.wemlin.tickets.ui.base;

/**
 * Base class of the app's screens: listens for resource refreshes and shows errors (through its
 * superclasses), and shows the title of the current section.
 */
public abstract class BaseAppActivity extends RefreshReceiverActivity {

    public void updateTitle(CharSequence title) {
        setTitle(title);
    }
}
