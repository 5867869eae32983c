/*
 * Keeps a resource refresh receiver registered with the app-local broadcast manager only between
 * resume and pause, so refresh broadcasts reach it only while the activity is in front.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.albedor.android.wemlin.tickets.ui.base.receiver.ResourceUpdateReceiver;

/**
 * Activity base class that listens for resource refresh broadcasts while it is resumed.
 */
public class RefreshReceiverActivity extends ErrorDialogActivity {

    /**
     * One instance serves every register and unregister pair, which unregisterReceiver needs in
     * order to match the registration.
     */
    private ResourceUpdateReceiver refreshReceiver = new ResourceUpdateReceiver();

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(
                refreshReceiver,
                new IntentFilter("broadcast.resource.refreshed"));
    }
    
    
    
    @Override
    protected void onPause() {
        super.onPause();

        // Unregister our receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

}
