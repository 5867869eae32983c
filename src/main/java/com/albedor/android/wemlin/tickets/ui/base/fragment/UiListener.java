package com.albedor.android.wemlin.tickets.ui.base.fragment;

/**
 * Marker interface for MVP user events listener.
 */
public interface UiListener {

}
