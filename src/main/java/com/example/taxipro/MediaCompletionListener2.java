/*
 * Stops the alarm sound through FlightAlerts whenever any MediaPlayer using this listener finishes
 * playback.
 */
package com.example.taxipro;

import android.media.MediaPlayer;

public final class MediaCompletionListener2 implements MediaPlayer.OnCompletionListener {
    @Override public void onCompletion(MediaPlayer mp) { FlightAlerts.stopAlarmSound(); }
}
