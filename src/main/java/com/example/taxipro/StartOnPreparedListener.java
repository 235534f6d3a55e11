/*
 * Starts playback as soon as a MediaPlayer finishes preparing.
 */
package com.example.taxipro;

import android.media.MediaPlayer;

public final class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer it) {
        it.start();
    }
}
