/*
 * Settings screen for multi-card tickets, with a switch that turns sounds on or off and two
 * entries that lead to taking or giving a ticket. The switch state lives in the application's
 * preference storage under soundsManagerPlaySounds, with on as the default. Each change is also
 * applied to the shared SoundPlayer at once, so it takes effect without a restart.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.albedor.android.girders.core.io.persistence.PreferenceStorage;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.HomeUpActivity;
import com.albedor.android.wemlin.tickets.ui.service.sound.SoundPlayer;

public class MulticardSettings extends HomeUpActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multicard_settings);

        final PreferenceStorage sharedPreferencesStorage = TicketsApplication.getInstance2().storage;
        // The sound player is taken from the application; the switch below enables
        // or disables it.
        final SoundPlayer soundManager = TicketsApplication.getInstance2().getSoundPlayer();

        final CompoundButton playSounds = (CompoundButton) findViewById(R.id.playSounds);
        // A missing preference reads as true, so sounds start out enabled.
        playSounds.setChecked(sharedPreferencesStorage.getBoolean("soundsManagerPlaySounds", true));
        playSounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean newState) {
                // The value is written to storage and to the player together, so the stored
                // setting and the live setting stay equal.
                sharedPreferencesStorage.putBoolean("soundsManagerPlaySounds", newState);
                soundManager.enabled = newState;
            }
        });

    }

    @Override
    public void onClick(View view) {
        final Intent intent;

        final int id = view.getId();
        if (id == R.id.mfkSettingsTake) {
            intent = new Intent(this, MulticardTakeActivity.class);
        } else if (id == R.id.mfkSettingsGive) {
            intent = new Intent(this, MultiCardChooserActivity.class);
        } else {
            intent = null;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

}
