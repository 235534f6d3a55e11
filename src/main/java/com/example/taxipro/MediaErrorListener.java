package com.example.taxipro;

import android.media.MediaPlayer;

public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int errorType, int errorCode) {
        // Any playback error stops the alarm sound. Returning true marks the error as handled, so
        // the player does not go on to report completion.
        FlightAlerts.stopAlarmSound();
        return true;
    }
}
