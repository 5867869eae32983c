/*
 * Bound service that gives same-process clients a direct reference to itself through LocalBinder,
 * and holds a list of pending item strings that clients can replace or read.
 */
package com.albedor.android.girders.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Service with a single threaded executor that clients can bind to.
 */
public class GirdersService extends Service {
    private ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());

    public List<String> items = new ArrayList<String>();

    /**
     * Binder returned to clients that bind to this service.
     */
    public final class LocalBinder extends Binder {
        public GirdersService getService() {
            // Returns the outer service instance, so clients call its methods directly rather than
            // through IPC.
            return GirdersService.this;
        }
    }
    private final IBinder binder = new LocalBinder();

    private Handler handler = new Handler();

    public void setPendingItems(final List<String> items) {
        // Keeps the caller's list itself, not a copy, so later changes by the caller show here.
        this.items = items;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder object serves every bind request.
        return binder;
    }
}
