package com.example.taxipro;

import android.media.MediaPlayer;

public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int mode;
    public final Object target;

    public MediaCompletionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Modes 0 and 1 act only if the finished player is still the index's current one, so a
     * replaced player's late completion is ignored. The sound holder has one player, which a
     * finished sound releases like an error does (MediaPlayerErrorHandler).
     */
    public final void onCompletion(MediaPlayer player) {
        Object target = this.target;
        switch (this.mode) {
            case 0: {
                SearchIndex index = (SearchIndex) target;
                if (index.player == player) {
                    index.reset();
                }
                break;
            }
            case 1: {
                SearchIndex index = (SearchIndex) target;
                if (index.player == player) {
                    index.reset();
                }
                break;
            }
            default: {
                int initMarker = SignalAlertActivity.INIT_MARKER;
                SignalAlertActivity alertActivity = (SignalAlertActivity) target;
                // The alarm player is released and its reference cleared so it is not used after
                // release.
                player.release();
                alertActivity.alarmPlayer = null;
                break;
            }
        }

    }
}
