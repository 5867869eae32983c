package com.albedor.android.wemlin.tickets.ui.service.sound;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class SoundPlayer is responsible for playing sounds.
 */
public final class SoundPlayer {

    /**
     * Different types of sounds that can be played.
     */
    public enum Sound {
        /**
         * The stamp sound.
         */
        STAMP_SOUND,

        /**
         * The successful scan sound.
         */
        SCAN_SUCCESS
    }

    /** The sound ids for the various sound types. */
    Map<String, Integer> soundIds = new HashMap<String, Integer>(2);

    /** The sound pool. */
    private SoundPool soundPool;

    /** Indicates whether the sound player should play sounds. */
    public boolean enabled = true;

    /**
     * Create a new sound player and loads all sounds.
     */
    public SoundPlayer() {
        // With one stream, a second play request cuts off a sound that is still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        loadSound(Sound.STAMP_SOUND, R.raw.stamp_sound);
        loadSound(Sound.SCAN_SUCCESS, R.raw.scan_success);
    }

    /**
     * Loads a sound from the given resource file and stores its id for given
     * sound type.
     *
     * @param sound
     *            The type id of the sound to load.
     * @param resId
     *            The resource id of the sound file to load.
     */
    private void loadSound(Sound sound, int resId) {
        final String soundName = sound.name();
        // The pool keeps only one listener, so each call replaces the previous one. A load
        // completing late is stored under whichever name was captured last, not necessarily its
        // own.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool arg0, int sampleId, int status) {
                // Status 0 means the load succeeded. Failed loads keep the id stored right after
                // load().
                if (status == 0) {
                    soundIds.put(soundName, sampleId);
                }
            }
        });
        try {
            AssetFileDescriptor afdt = TicketsApplication.getInstance2().getResources().openRawResourceFd(resId);
            int sampleId = soundPool.load(afdt, 1);
            // The id is stored before loading finishes, so playSound may be called on a sample
            // that is not ready yet.
            soundIds.put(soundName, sampleId);
        } catch (RuntimeException e) {
            // ignore if not available
        }
    }

    /**
     * Plays the sound of the given type.
     *
     * @param sound
     *            The type of sound to play.
     */
    public void playSound(Sound sound) {
        String soundName = sound.name();
        // When disabled, or when the sound never loaded, the call does nothing.
        if (enabled) {
            Integer id = soundIds.get(soundName);
            if (id != null) {
                soundPool.play(id, 1, 1, 1, 0, 1f);
            }
        }
    }
}
