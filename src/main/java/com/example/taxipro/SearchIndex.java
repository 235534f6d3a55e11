package com.example.taxipro;

import android.media.MediaPlayer;

import java.util.HashMap;

/**
 * A small state holder whose fields depend on kind. Kind 26 is a saved route journey (id, the
 * destination name and the DestinationItem route). Kind 28 is the camera warning sound of
 * LocationService: the warnings per signal key (entries), the key now playing (activeKey) and its
 * player. Kind 29 is the friend-online sound of CameraOverlayController (player only).
 */
public final class SearchIndex {
    public final int kind;
    public Object id;
    public Object destination;
    public Object route;
    public Object activeKey;
    public Object entries;
    public MediaPlayer player;

    public SearchIndex(int kind) {
        this.kind = kind;
        this.entries = new HashMap<String, ThresholdChecker>();
    }

    public SearchIndex(String id, String destination, Object route, int kind) {
        this.kind = kind;
        this.id = id;
        this.destination = destination;
        this.route = route;
    }

    /** Stops and releases the warning sound; the warnings themselves are kept. */
    public final void reset() {
        MediaPlayer current = player;
        player = null;
        activeKey = null;
        if (current != null) {
            try {
                current.stop();
            } catch (RuntimeException ignored) {
            }
            current.release();
        }
    }
}
