package com.example.taxipro;

import android.media.MediaPlayer;

public final class MediaPlayerErrorHandler implements MediaPlayer.OnErrorListener {
    public final SearchIndex owner;

    public MediaPlayerErrorHandler(SearchIndex owner) { this.owner = owner; }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Only an error of the player that is still current stops playback.
        if (owner.player == mp) {
            owner.reset();
        }

        // Returning true marks the error as handled, so the completion listener is not called as
        // well.
        return true;
    }
}
