/*
 * Extends the splash screen so that, when the splash delay ends, registered migrations run on a
 * background thread behind a progress view before the main screen opens. When a
 * LegacyDeviceIdMigration is present and phone-state permission is missing, it first explains and
 * requests that permission. Each permission callback re-enters runMigrations, so the check repeats
 * until permission is granted or two requests have been made. Migration success and failure both
 * lead to the main screen.
 */
package com.albedor.android.wemlin.tickets.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.albedor.android.girders.core.async.BackgroundExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.migration.MigrationService;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.albedor.android.wemlin.tickets.ui.base.callback.LoggingFutureCallback;
import com.albedor.android.wemlin.tickets.ui.service.device.LegacyDeviceIdMigration;
import com.albedor.android.wemlin.tickets.ui.service.device.PermissionHelper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * This activity only shows a progress bar and runs the {@link MigrationProcedure}s
 */
public class UpdateActivity extends SplashActivity implements PermissionHelper.PermissionCallback {

    private ViewGroup progressView;
    PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Counts dialog confirmations, not displays. Once it reaches 2, the legacy migration proceeds
     * without the permission.
     */
    int permissionRequests = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view comes from the splash layout set in super.onCreate. It is assigned before the
        // delayed runnable can call runMigrations, because that runnable runs on the same UI
        // thread after onCreate returns.
        progressView = (ViewGroup) findViewById(R.id.updateProgress);
    }

    @Override
    protected final boolean needsMigration() {
        List<MigrationProcedure> migrationProcedures =
            TicketsApplication.getInstance2().getMigrations();
        MigrationService migrationService = TicketsApplication.getInstance2()
            .getMigrationService();
        if (!migrationProcedures.isEmpty()) {
            for (MigrationProcedure migrationProcedure : migrationProcedures) {
                // The application's procedures are registered on each call; the decision then
                // rests wholly on shouldPreformMigration.
                migrationService.registerMigrationProcedure(migrationProcedure);
            }
            //noinspection ResultOfMethodCallIgnored
            new StringBuilder("Registered ").append(migrationProcedures.size()).append(
                " migration procedures");
        }
        return migrationService.shouldPreformMigration();
    }

    @Override
    protected final void runMigrations() {
        final MigrationService migrationService = TicketsApplication.getInstance2()
            .getMigrationService();
        // The progress view stays visible while waiting for the permission answer as well as while
        // migrating.
        progressView.setVisibility(View.VISIBLE);

        boolean hasLegacyMigration = false;
        final List<MigrationProcedure> migrationProcedures =
            migrationService.getMigrationProcedures();
        if (migrationProcedures != null) {
            for (MigrationProcedure procedure : migrationProcedures) {
                if (procedure instanceof LegacyDeviceIdMigration) {
                    hasLegacyMigration = true;
                    break;
                }
            }
        }

        if (hasLegacyMigration) {
            // Creates the permission helper before the permission check and the migration that may
            // depend on it.
            TicketsApplication.getInstance2().getPermissionHelper();
            boolean runMigrations = true;
            if (!PermissionHelper.hasPermission(
                TicketsApplication.getInstance2().getApplicationContext(),
                Manifest.permission.READ_PHONE_STATE)) {
                // request permission only 2 times
                if (permissionRequests < 2) {
                    final String cachedAppName = getString(R.string.app_name);
                    MessageUtils.showMessageWithListener(UpdateActivity.this,
                        getString(R.string.important),
                        getString(R.string.phone_permission_explanation_description,
                            cachedAppName), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Counted on click. Trace: first call with 0 shows the dialog, a
                                // click makes 1 and requests; a refusal re-enters and shows the
                                // dialog again, and a click makes 2. After the next refusal, the
                                // else branch stores the ticket data code instead of asking.
                                permissionRequests++;
                                permissionHelper.requestPermissionsWithRationale(
                                    UpdateActivity.this, UpdateActivity.this, false,
                                    Manifest.permission.READ_PHONE_STATE);
                            }
                        }
                    );
                    // Stops here; the permission callbacks call runMigrations again once the user
                    // answers.
                    runMigrations = false;
                } else {
                    LegacyDeviceIdMigration.storeTicketsDataCode();
                }
            }

            if (!runMigrations) {
                return;
            }
        }

        BackgroundExecutor.getInstance().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Runs on the background executor, not the UI thread.
                migrationService.runRegisteredMigrations();
                return null;
            }
        }).addCallback(new LoggingFutureCallback<Object>("UpdateActivity") {
            @Override
            public void onSuccess(Object o) {
                // A failed migration does not block start-up: both outcomes hide the progress view
                // and open the main screen.
                progressView.setVisibility(View.GONE);
                // openMainActivity is final in SplashActivity, so this is the same method, and it
                // finishes this activity first.
                UpdateActivity.super.openMainActivity();
            }

            @Override
            public void handleFailure(Throwable t) {
                progressView.setVisibility(View.GONE);
                UpdateActivity.super.openMainActivity();
            }
        });

    }

    @Override
    public final void onPermissionGranted() {
        // All three outcomes re-enter runMigrations, which re-checks the permission itself rather
        // than relying on which callback fired.
        runMigrations();
    }

    @Override
    public final void onShowRationale() {
        runMigrations();
    }

    @Override
    public final void onPermissionDenied() {
        runMigrations();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionsArray,
                                           int[] grantResultsArray) {
        super.onRequestPermissionsResult(requestCode, permissionsArray, grantResultsArray);
        // Hands the result to PermissionHelper with this activity as the PermissionCallback to
        // notify.
        PermissionHelper.handlePermissionResult(requestCode, grantResultsArray, this);
    }
}
