package com.example.taxipro;

import android.media.MediaPlayer;

/**
 * Starts playback as soon as the player reports that it is prepared, which fits asynchronous
 * preparation.
 */
public final class PlayOnPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
