/*
 * Completion callback that frees one of the shared static media players, chosen by its mode, so a
 * finished sound does not keep a player alive.
 */
package com.example.taxipro;

import android.media.MediaPlayer;

public final class PlayerReleaseListener implements MediaPlayer.OnCompletionListener {
    public final int mode;

    public PlayerReleaseListener(int mode) {
        this.mode = mode;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mediaPlayer) {
        switch (mode) {
            case 0:
                MediaPlayer current = DrawerController.player;
                // Mode 0 releases and clears the drawer player only when the player that finished
                // is still the current one, so a newer player started meanwhile survives.
                if (current == mediaPlayer) {
                    if (current != null) {
                        try {
                            current.release();
                        } catch (Exception ignored) {
                        }
                    }
                    DrawerController.player = null;
                }
                break;
            case 1:
                try {
                    // Mode 1 releases the shared flight player whichever player finished; any
                    // other mode just stops the alert.
                    MediaPlayer player = FlightUtils.mediaPlayer;
                    if (player != null) {
                        player.release();
                    }
                } catch (Exception ignored) {
                }
                FlightUtils.mediaPlayer = null;
                break;
            default:
                ApiErrorHelper.stopAlert();
                break;
        }
    }
}
