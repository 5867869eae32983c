/*
 * Shows the splash image and resets application services and configuration. It also stores any
 * departure and destination passed by a buy-tickets intent, then after a short delay either runs
 * migrations or opens the main screen. In parallel, a background executor warms up the station
 * list, online configuration and messages services; the delayed navigation does not wait for that
 * work. needsMigration and runMigrations do nothing here and are overridden by UpdateActivity.
 */
package com.albedor.android.wemlin.tickets.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.girders.core.config.ConfigManager;
import com.albedor.android.girders.core.config.Environment2;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.stationdata.StationInfo;
import com.albedor.android.wemlin.tickets.ui.base.DebugCheckActivity;
import com.albedor.android.wemlin.tickets.ui.base.ExtendedRedirectActivity;
import com.albedor.android.wemlin.tickets.ui.base.RefreshReceiverActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.google.common.util.concurrent.FutureCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class SplashActivity extends RefreshReceiverActivity {

    private ImageView splashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, hence before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        DebugCheckActivity.checkDebugger();
        setContentView(R.layout.activity_splash);
        splashImage = (ImageView) findViewById(R.id.splashImageView);

        final TicketsApplication app = TicketsApplication.getInstance2();
        int splashScreenImageResource = app.getSplashLayout();

        splashImage.setImageDrawable(getResources().getDrawable(splashScreenImageResource));
        splashImage.setScaleType(app.getScaleType());

        // reset
        app.resetServices();
        app.initialized = false;
        app.getServicePlaceholder();
        final List<String> environments = TicketsApplication.getInstance2().getCache()
            .getStringList("environments");

        String preferredEnvironment =
            new PreferenceStorage().getString("environment", null);
        // With no stored environment choice, the app is forced into production mode. The config
        // and application caches and the services are then cleared again, so nothing built under
        // another mode is reused.
        if (preferredEnvironment == null) {
            final String defaultEnvironmentName = environments.get(0);
            final Environment2 defaultEnvironment = Environment2.PRODUCTION;
            TicketsApplication ticketsApp = TicketsApplication.getInstance2();
            ConfigManager.setMode(defaultEnvironment);
            ConfigManager.clearCache();
            ticketsApp.resetCache();
            ticketsApp.resetServices();
        }

        final Intent intent = getIntent();
        // This flag is set when the activity is relaunched from the recent-apps list, whose intent
        // is the old launch intent, so its extras are ignored below.
        final boolean isHistoryIntent = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
            != 0;

        TicketsApplication ticketsApp = TicketsApplication.getInstance2();
        // Reset cached locale
        ticketsApp.clearLocale();

        // Store dep & dest defined in intent in TicketsApplication
        if ("com.transport.network.BUY_TICKETS".equals(intent.getAction()) && !isHistoryIntent) {
            // An absent extra gives null, which overwrites any earlier value on the application
            // object.
            final String departureDidokNumber = intent.getStringExtra(
                "departureDidokNumber");
            final String destinationDidokNumber = intent.getStringExtra(
                "destinationDidokNumber");
            ticketsApp.departureDidokNumber = departureDidokNumber;
            ticketsApp.destinationDidokNumber = destinationDidokNumber;
        }

        // The Handler uses the UI thread's looper, so the runnable runs there about 800 ms later.
        // The isFinishing check skips navigation if the activity was closed in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SplashActivity.this.isFinishing()) {
                    if (needsMigration()) {
                        runMigrations();
                    } else {
                        openMainActivity();
                    }
                }
            }
        }, 800);

        // Calling these getters makes the services load off the UI thread. The station list is
        // returned only so the callback can count it.
        BackgroundExecutor.getInstance().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                List<StationInfo> stations = app.getStationListService().stations;
                TicketsApplication.getInstance2().getOnlineConfigService();
                TicketsApplication.getInstance2().getMessagesService();
                return stations;
            }
        }).addCallback(new FutureCallback() {
            @Override
            public void onSuccess(Object result) {
                final int nrOfStation = result != null ? ((List) result).size() : 0;
                //noinspection ResultOfMethodCallIgnored
                new StringBuilder("Station list loaded successfully, ")
                    .append(nrOfStation)
                    .append(" stations");

            }

            @Override
            public void onFailure(Throwable t) {
                // Failures are only logged; navigation still happens from the delayed runnable.
                Log.e("SplashScreenActivity", "Error loading stations list", t);
            }
        });


    }


    /**
     * Checks if there are updates to do or other things to do to migrate the user data
     *
     * @return true, if there are things to do
     */
    protected boolean needsMigration() {
        // Returning false means the delayed runnable goes straight to openMainActivity.
        return false;
    }

    /**
     * Migrates any user data
     */
    protected void runMigrations() {

    }

    protected final void openMainActivity() {
        // Finishing first removes the splash from the back stack. CLEAR_TOP drops any activities
        // above an existing MainActivity in the task.
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        // redirectIntent receives the intent before it is started, so any change it makes to the
        // intent takes effect.
        ExtendedRedirectActivity.redirectIntent(this, intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations disables the close transition, including when
        // openMainActivity finishes the splash.
        overridePendingTransition(0, 0);
    }
}
