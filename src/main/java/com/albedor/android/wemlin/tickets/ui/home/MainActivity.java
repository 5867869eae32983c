package com.albedor.android.wemlin.tickets.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.messaging.MessagesFilter;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessageModel;
import com.albedor.android.wemlin.tickets.ui.base.DrawerSyncRunnable;
import com.albedor.android.wemlin.tickets.ui.base.MainActivity2;
import com.albedor.android.wemlin.tickets.ui.base.NavigationDrawerFragment;
import com.albedor.android.wemlin.tickets.ui.base.NavigationDrawerToggle;
import com.albedor.android.wemlin.tickets.ui.base.callback.ActivityFutureCallback;
import com.albedor.android.wemlin.tickets.ui.service.messagedialog.MessageDialogBuilder;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main screen: the navigation drawer over the sections. Other screens send it where to go:
 * "startTicketsActivity" (order number: my tickets of that order), "startMfkActivity" (order
 * number: multi-ride cards of that order), "startMfkActivityNoOrder" (multi-ride cards),
 * "startSettingsFragment" (settings); without any of them a fresh start opens the buy section, or
 * the multi-ride cards when the setting "startOnMfkScreen" is on and multi-ride cards are enabled.
 * Unless "showMessages" is false, the unseen server messages for this app version are shown.
 */
public class MainActivity extends MainActivity2 {

    private static final String LOG_TAG = "MainActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationDrawer = (NavigationDrawerFragment) fragmentManager.findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationDrawer.drawerLayout = drawerLayout;
        navigationDrawer.drawerView = findViewById(R.id.navigation_drawer);
        navigationDrawer.drawerToggle = new NavigationDrawerToggle(navigationDrawer, this, drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(navigationDrawer.drawerToggle);
        drawerLayout.post(new DrawerSyncRunnable(navigationDrawer));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // a recreated activity gets its sections back from the fragment manager; the screens that
        // send extras start it with CLEAR_TOP, which makes it anew
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    private void handleIntent(Intent intent) {
        if (intent.hasExtra("startTicketsActivity")) {
            pendingTicketId = intent.getStringExtra("startTicketsActivity");
            onNavigationDrawerItemSelected(1);
        } else if (intent.hasExtra("startMfkActivity")) {
            pendingTicketId = intent.getStringExtra("startMfkActivity");
            onNavigationDrawerItemSelected(2);
        } else if (intent.getBooleanExtra("startMfkActivityNoOrder", false)) {
            onNavigationDrawerItemSelected(2);
        } else if (intent.getBooleanExtra("startSettingsFragment", false)) {
            // the drawer lists settings 3 places higher when the multi-ride card items are absent
            onNavigationDrawerItemSelected(TicketsApplication.getInstance2().isMultiRideCardEnabled() ? 5 : 2);
        } else if (TicketsApplication.getInstance2().isMultiRideCardEnabled()
                && TicketsApplication.getInstance2().storage.getBoolean("startOnMfkScreen", false)) {
            onNavigationDrawerItemSelected(2);
        } else {
            onNavigationDrawerItemSelected(0);
        }

        if (intent.getBooleanExtra("showMessages", true)) {
            showMessages();
        }
    }

    /**
     * Loads the messages feed off the UI thread and shows each message that is meant for this
     * app version, active now and not yet shown, as a dialog.
     */
    private void showMessages() {
        BackgroundExecutor.getInstance().submit(new Callable<List<MessageModel>>() {
            @Override
            public List<MessageModel> call() throws Exception {
                TicketsApplication app = TicketsApplication.getInstance2();
                if (app.messagesFilter == null) {
                    app.messagesFilter = new MessagesFilter(app.getMessagesManagementService());
                }
                List<MessageModel> messages = MessagesFilter.filterByAppVersion(
                        app.getMessagesService().messages.getNotifications(), TicketsApplication.getAppVersion());
                return app.messagesFilter.filterUnseen(messages, new Date());
            }
        }).addCallback(new ActivityFutureCallback<List<MessageModel>>(this) {
            @Override
            public void handleResult(List<MessageModel> messages) {
                TicketsApplication app = TicketsApplication.getInstance2();
                if (app.messageDialogBuilder == null) {
                    app.messageDialogBuilder = new MessageDialogBuilder(app.getTextLocalizer(), app.getMessagesManagementService());
                }
                for (MessageModel message : messages) {
                    app.messageDialogBuilder.createDialog(MainActivity.this, message).show();
                }
            }

            @Override
            public void handleError(Throwable t) {
                Log.e(LOG_TAG, "Error loading the messages", t);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the home button opens and closes the drawer instead of going back
        if (navigationDrawer.drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TicketsApplication.getInstance2().getStartStationManager().onPermissionsResult(this, requestCode,
                permissions, grantResults);
    }
}
