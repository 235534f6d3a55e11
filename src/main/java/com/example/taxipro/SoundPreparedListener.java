/*
 * Starts a prepared MediaPlayer only if it is still the owner's current player and the
 * friend_online_sound enabled preference, default true, is on. Otherwise, or if starting throws a
 * RuntimeException, it resets the owner.
 */
package com.example.taxipro;

import android.content.Context;
import android.media.MediaPlayer;

public final class SoundPreparedListener implements MediaPlayer.OnPreparedListener {
    public final SearchIndex owner;
    public final Context context;

    public SoundPreparedListener(SearchIndex owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        SearchIndex parent = owner;
        // A player that was replaced before preparation finished is ignored, so a stale prepare
        // never plays.
        if (parent.player == player) {
            try {
                Context context = this.context;
                if (context.getSharedPreferences(
                        "friend_online_sound", Context.MODE_PRIVATE)
                        .getBoolean("enabled", true)) {
                    player.start();
                } else {
                    parent.reset();
                }
            } catch (RuntimeException ignored) {
                parent.reset();
            }
        }
    }
}
