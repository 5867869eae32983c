package com.albedor.android.wemlin.tickets.ui.settings.backup;

import android.app.Activity;

import com.a.a.d.a.d;

/**
 * Keeps an activity together with its callback so both can be passed around as one value.
 */
public final class CallbackHolder {
    final Activity activity;
    final d<String> callback;

    public CallbackHolder(final Activity activity, final d<String> callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
