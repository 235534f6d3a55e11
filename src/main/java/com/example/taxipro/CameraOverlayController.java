/*
 * Keeps the state behind a camera overlay window: the overlay view and its window manager, a
 * pending queue, a string pool, the session owner and token, and the friend-online sound player.
 * The constructor registers the sound switch listener on the "friend_online_sound" preferences.
 * playFriendSound builds a fresh MediaPlayer from a raw resource and hands its lifecycle to
 * listeners that share the same sound object. reset tears everything down in one call: it drops
 * posted callbacks, hides the overlay, stops the sound and forgets the session, so isSessionValid
 * is false until ownerId and authToken are set again.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.Objects;

public final class CameraOverlayController {
    public final Context appContext;
    /**
     * Bound to the main looper; reset removes every callback and message posted here.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayDeque<Object> pendingQueue = new ArrayDeque<>();
    /**
     * Capacity 25 is only the initial size; hideOverlay empties the list each time the overlay
     * goes away.
     */
    public final java.util.ArrayList<String> pool = new java.util.ArrayList<>(25);
    public final LocationLoader dismissRunnable = new LocationLoader(7, this);

    public WindowManager windowManager;
    public FrameLayout overlayView;
    public String ownerId;

    public String authToken;

    /**
     * hideOverlay sets this back to 0L.
     */
    public long shownAt;

    /** The friend-online sound; the FriendsActivity switch (friend_online_sound: enabled) stops it. */
    public final SearchIndex sound = new SearchIndex(29);
    public final PrefChangeListener soundSwitch = new PrefChangeListener(1, sound);

    public CameraOverlayController(LocationService service) {
        appContext = service.getApplicationContext();
        // Preferences keep listeners weakly; soundSwitch lives as long as this controller.
        appContext.getSharedPreferences("friend_online_sound", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(soundSwitch);
    }

    /**
     * Plays the friend-online sound once for a batch of newly online friends, unless the driver
     * turned it off. A sound still playing is replaced. The player is prepared asynchronously;
     * SoundPreparedListener checks the switch again before it starts.
     */
    public void playFriendSound() {
        SharedPreferences prefs = appContext.getSharedPreferences("friend_online_sound", Context.MODE_PRIVATE);
        // The default of true means the sound plays when the switch has never been saved.
        if (!prefs.getBoolean("enabled", true)) return;
        sound.reset();
        MediaPlayer player = new MediaPlayer();
        // The player is stored before it is configured, so the reset in the catch block also
        // disposes of this half-built player.
        sound.player = player;
        try {
            player.setAudioAttributes(ApiErrorHelper.alertAttributes());
            AssetFileDescriptor fd = appContext.getResources().openRawResourceFd(R.raw.alert);
            try {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            } finally {
                // The descriptor is closed in finally, whether setDataSource succeeded or threw.
                fd.close();
            }
            player.setOnPreparedListener(new SoundPreparedListener(sound, appContext));
            player.setOnCompletionListener(new MediaCompletionListener(0, sound));
            player.setOnErrorListener(new MediaPlayerErrorHandler(sound));
            // Returns at once; playback starts only from SoundPreparedListener once preparation
            // finishes.
            player.prepareAsync();
        } catch (java.io.IOException | RuntimeException e) {
            // Covers the IOException from the raw resource or data source and any runtime error
            // from player setup, leaving no half-configured player in sound.
            sound.reset();
        }
    }

    /**
     * All six checks must pass. A null or empty token or owner fails, the token must equal the
     * current ApiSecrets.token, and the owner must equal the current driver id, so a token change
     * or a driver switch makes the session invalid.
     */
    public boolean isSessionValid() {
        return authToken != null
                && !authToken.isEmpty()
                && Objects.equals(authToken, ApiSecrets.token)
                && ownerId != null
                && !ownerId.isEmpty()
                && ownerId.equals(TaxiUtils2.getDriverId(appContext));
    }

    public void reset() {
        // A null token removes all pending callbacks and messages, so nothing posted before the
        // reset can run after it.
        mainHandler.removeCallbacksAndMessages(null);
        hideOverlay();
        sound.reset();
        pendingQueue.clear();
        ownerId = null;
        authToken = null;
    }

    public void hideOverlay() {
        FrameLayout frameLayout = overlayView;
        // The field is cleared before removal, so a second call finds null and removes nothing.
        overlayView = null;
        shownAt = 0L;
        pool.clear();
        if (frameLayout != null) {
            // The dim is removed before the view is detached from the window manager.
            DimOverlayManager.removeDim(frameLayout);
            try {
                windowManager.removeView(frameLayout);
            } catch (RuntimeException ignored) {
                // The view may already be detached from the window.
            }
        }
    }
}
