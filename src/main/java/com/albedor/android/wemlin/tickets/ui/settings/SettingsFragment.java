/*
 * Builds the settings screen and keeps it in step with stored preferences. onCreateView reads the
 * shared PreferenceStorage to set each switch's starting state, and each switch listener writes
 * the new value back and sends an analytics event. Multi-ride card options appear only when that
 * feature is enabled, and the activation-confirm switch also needs debug mode. The timetable link
 * section appears only when the online config returns app links. The navigation, backup and
 * restore buttons all share this fragment's onClick, which picks an activity by view id and by
 * whether a backup already exists.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.google.android.gms.analytics.HitBuilders;
import com.albedor.android.girders.core.network.http.exception.HttpGeneralException;
import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.multicard.MultiCardTicketStore;
import com.albedor.android.wemlin.tickets.ui.base.ExtendedRedirectFragment;
import com.albedor.android.wemlin.tickets.ui.buy.ChangeOrderActivity;
import com.albedor.android.wemlin.tickets.ui.buy.RegisterSwissPassActivity;
import com.albedor.android.wemlin.tickets.ui.util.MessageUtils;
import com.albedor.android.wemlin.tickets.ui.service.sound.SoundPlayer;
import com.albedor.android.wemlin.tickets.ui.settings.backup.BackupDoneActivity;
import com.albedor.android.wemlin.tickets.ui.settings.backup.BackupRestorePhoneInputActivity;
import com.albedor.android.wemlin.tickets.ui.settings.payment.PaymentSettingsActivity;

public final class SettingsFragment extends ExtendedRedirectFragment implements View.OnClickListener {
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the parent because the fragment framework
        // attaches the returned view itself.
        View theView = inflater.inflate(R.layout.fragment_settings, parent, false);

        PreferenceStorage sharedPreferencesStorage = TicketsApplication.getInstance2().storage;

        // With the multi-ride card feature off, all three related rows are hidden and none of
        // their switches get listeners.
        if (!TicketsApplication.getInstance2().isMultiRideCardEnabled()) {
            theView.findViewById(R.id.startOnMfkLayout).setVisibility(View.GONE);
            theView.findViewById(R.id.playSoundsSwitch).setVisibility(View.GONE);
            theView.findViewById(R.id.mkfActivateConfirmSwitch).setVisibility(View.GONE);
        } else {
            // setup sounds checkbox
            final SoundPlayer soundManager = TicketsApplication.getInstance2().getSoundPlayer();

            CompoundButton playMkfSoundsSwitch = (CompoundButton) theView.findViewById(R.id.playSounds);
            // A missing key reads as true, so sounds are on until the user turns them off.
            playMkfSoundsSwitch.setChecked(sharedPreferencesStorage.getBoolean("soundsManagerPlaySounds", true));
            playMkfSoundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sharedPreferencesStorage.putBoolean("soundsManagerPlaySounds", isChecked);
                    // Sets the shared SoundPlayer's enabled field directly as well as storing the
                    // preference, so the player follows the switch now and not only after a later
                    // read of storage.
                    soundManager.enabled = isChecked;

                    TicketsApplication.getInstance2().getAnalyticsTracker().tracker
                            .send(new HitBuilders.EventBuilder().setCategory("Settings")
                            .setAction("play-activation-sound-switch").setLabel(String.valueOf(isChecked))
                            .build());
                }
            });

            // setup showOnMkf checkbox
            CompoundButton showOnMfkSwitch = (CompoundButton) theView.findViewById(R.id.startOnMfkSwitch);
            // A missing key reads as false, so the card screen is not the start screen by default.
            showOnMfkSwitch.setChecked(sharedPreferencesStorage.getBoolean("startOnMfkScreen", false));
            showOnMfkSwitch
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            sharedPreferencesStorage.putBoolean("startOnMfkScreen", isChecked);

                            TicketsApplication.getInstance2().getAnalyticsTracker().tracker
                                    .send(new HitBuilders.EventBuilder().setCategory("Settings")
                                    .setAction("start-on-mrc-screen-switch").setLabel(String.valueOf(isChecked))
                                    .build());
                        }
                    });

            // Outside debug mode the confirm row is hidden and the store's mfkConfirm value is
            // left as it is.
            if (TicketsApplication.getInstance2().isDebugMode()) {
                CompoundButton mkfConfirmActivateSwitch = (CompoundButton) theView.findViewById(R.id.confirmMfk);
                final MultiCardTicketStore multiCardService = TicketsApplication.getInstance2().getMultiCardTicketStore();
                mkfConfirmActivateSwitch
                        .setChecked(multiCardService.isMfkConfirmed());
                mkfConfirmActivateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Updates the store's in-memory flag and its persisted "mfkConfirm" key
                        // together, so the current session and later loads agree.
                        multiCardService.mfkConfirm = isChecked;
                        multiCardService.storage.putBoolean("mfkConfirm", isChecked);

                        TicketsApplication.getInstance2().getAnalyticsTracker().tracker
                                .send(new HitBuilders.EventBuilder().setCategory("Settings")
                                .setAction("confirm-activation-switch").build());
                    }
                });
            } else {
                theView.findViewById(R.id.mkfActivateConfirmSwitch).setVisibility(View.GONE);
            }
        }

        // setup link from app to timetable option
        View appLinkSection = theView.findViewById(R.id.appLinkSection);
        // Hidden first so that the section stays hidden if getAppLinks throws before the
        // visibility can be changed.
        appLinkSection.setVisibility(View.GONE);

        try {
            // Any non-empty list shows the section; an empty list keeps it hidden.
            boolean showSection = (TicketsApplication.getInstance2().getOnlineConfigService().getAppLinks().size() > 0);
            appLinkSection.setVisibility(showSection ? View.VISIBLE : View.GONE);
            if (showSection) {
                final Button appLinkResetButton = (Button) theView.findViewById(R.id.appLinkResetButton);
                CompoundButton showLinkSwitch = (CompoundButton) theView.findViewById(R.id.enableAppLinkSwitch);
                boolean enabled = sharedPreferencesStorage.getBoolean("appLinkEnabled",
                        true);
                showLinkSwitch.setChecked(enabled);
                // The reset button is shown only while links are enabled, and the switch listener
                // below keeps it that way.
                appLinkResetButton.setVisibility(enabled ? View.VISIBLE : View.GONE);

                // -1 is the default for a missing "appLinkIntent", so the button starts disabled
                // when no intent has been stored.
                int appLinkIntent = sharedPreferencesStorage.getInt("appLinkIntent", -1);
                appLinkResetButton.setEnabled(appLinkIntent != -1);

                appLinkResetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes both the stored and the temporary intent keys, so the next
                        // creation reads -1 again and the button starts disabled.
                        sharedPreferencesStorage.remove("appLinkIntent");
                        sharedPreferencesStorage.remove("appLinkTempIntent");

                        // Disables the button at once because there is nothing left to reset.
                        view.setEnabled(false);
                        MessageUtils.showToast(getActivity(), getString(R.string.app_link_reset_success));
                    }
                });

                showLinkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        sharedPreferencesStorage.putBoolean("appLinkEnabled", checked);

                        appLinkResetButton.setVisibility(checked ? View.VISIBLE : View.GONE);

                        TicketsApplication.getInstance2().getAnalyticsTracker().tracker
                                .send(new HitBuilders.EventBuilder().setCategory("Settings")
                                .setAction("show-link-to-timetable-switch").setLabel(String.valueOf(checked))
                                .build());
                    }
                });
            }
        } catch (HttpGeneralException e) {
            // The exception is only logged, and the rest of the screen is still set up.
            Log.e("SettingsFragment", "Failed to setup settings for app links.");
        }

        Button btnBackup = (Button) theView.findViewById(R.id.settingsBackup);
        Button btnRestore = (Button) theView.findViewById(R.id.settingsRestore);
        // These buttons pass this fragment as their listener, so their navigation is handled in
        // onClick.
        theView.findViewById(R.id.settingsTicketSettingsButton).setOnClickListener(this);
        theView.findViewById(R.id.settingsPaymentSettingsButton).setOnClickListener(this);
        theView.findViewById(R.id.settingsPassengerSettingsButton).setOnClickListener(this);
        View swissPassButton = theView.findViewById(R.id.settingsSwissPassButton);
        swissPassButton.setOnClickListener(this);
        // The Swiss Pass entry is shown only when the SwissPassManager reports the feature as
        // enabled.
        swissPassButton.setVisibility(TicketsApplication.getInstance2().getSwissPassManager().isSwissPassEnabled()
                ? View.VISIBLE : View.GONE);
        btnBackup.setOnClickListener(this);
        btnRestore.setOnClickListener(this);

        TicketsApplication app = TicketsApplication.getInstance2();
        // Backup and restore need both the multi-ride card feature and backup to be enabled; if
        // either is off, both buttons are hidden.
        if (!app.isMultiRideCardEnabled() || !app.getBackupPreferences().isBackupEnabled()) {
            btnBackup.setVisibility(View.GONE);
            btnRestore.setVisibility(View.GONE);
        } else {
            btnBackup.setVisibility(View.VISIBLE);
            btnRestore.setVisibility(View.VISIBLE);
        }

        return theView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a return from any child settings activity counts as another
        // screen view.
        TicketsApplication.getInstance2().getAnalyticsTracker().trackScreen("Settings");
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        // Maps the clicked view id to an activity. An id that matches no branch leaves intent
        // null, and nothing starts.
        final int id = view.getId();
        if (id == R.id.settingsTicketSettingsButton) {
            intent = new Intent(getActivity(), TileSettingsActivity.class);
        } else if (id == R.id.settingsPaymentSettingsButton) {
            intent = new Intent(getActivity(), PaymentSettingsActivity.class);
        } else if (id == R.id.settingsPassengerSettingsButton) {
            intent = new Intent(getActivity(), ChangeOrderActivity.class);
        } else if (id == R.id.settingsSwissPassButton) {
            intent = new Intent(getActivity(), RegisterSwissPassActivity.class);
        } else if (id == R.id.settingsBackup) {
            // If a backup already exists, the backup button opens the done screen instead of
            // starting the phone input flow.
            if (TicketsApplication.getInstance2().getBackupPreferences().hasBackup()) {
                intent = new Intent(getActivity(), BackupDoneActivity.class);
            } else {
                intent = new Intent(getActivity(), BackupRestorePhoneInputActivity.class);
            }
        } else if (id == R.id.settingsRestore) {
            // Restore is refused while a backup exists: only a message is shown and intent stays
            // null.
            if (TicketsApplication.getInstance2().getBackupPreferences().hasBackup()) {
                MessageUtils.showMessage(getActivity(), null, getString(R.string.backup_exists));
                intent = null;
            } else {
                intent = new Intent(getActivity(), BackupRestorePhoneInputActivity.class);
                // The "restore" extra lets the shared phone input activity tell a restore from a
                // new backup.
                intent.putExtra("restore", true);
            }
        } else {
            intent = null;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

}
