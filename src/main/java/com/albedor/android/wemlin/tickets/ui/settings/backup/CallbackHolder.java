/*
 * Pairs an Activity with a String FutureCallback in two package-visible final fields, set once by
 * the constructor.
 */
package com.albedor.android.wemlin.tickets.ui.settings.backup;

import android.app.Activity;

import com.google.common.util.concurrent.FutureCallback;

public final class CallbackHolder {
    final Activity activity;
    final FutureCallback<String> callback;

    public CallbackHolder(final Activity activity, final FutureCallback<String> callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
