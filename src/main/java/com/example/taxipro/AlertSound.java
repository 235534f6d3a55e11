package com.example.taxipro;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

/**
 * The alert sound of overlay alerts (res/raw/alarm), played once.
 */
public final class AlertSound {
    private AlertSound() {
    }

    public static void play(Context context) {
        try {
            MediaPlayer player = MediaPlayer.create(context, R.raw.alarm, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build(), 0);
            if (player == null) return;
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (RuntimeException unavailable) {
            // No sound is better than no alert.
        }
    }
}
