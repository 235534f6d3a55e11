package com.example.taxipro;

import android.media.MediaPlayer;

/**
 * Releases an alert sound once it has played. Mode 1: the camera warning of a SearchIndex sound
 * state (target); mode 2: the far-signal sound of FlightUtils. A player that has been replaced
 * meanwhile is left to its new owner.
 */
public final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int mode;
    public final Object target;

    public SoundCompletionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        if (mode == 1) {
            SearchIndex sound = (SearchIndex) target;
            if (sound.player == player) {
                sound.reset();
            }
        } else {
            if (FlightUtils.mediaPlayer == player) {
                FlightUtils.mediaPlayer = null;
                player.release();
            }
        }
    }
}
