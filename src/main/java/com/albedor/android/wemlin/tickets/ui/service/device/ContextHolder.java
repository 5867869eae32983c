package com.albedor.android.wemlin.tickets.ui.service.device;

import android.content.Context;

/**
 * A simple class that holds a context.
 */
public final class ContextHolder {

    /**
     * The context is stored but never read inside this class.
     */
    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

}
