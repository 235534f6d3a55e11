/*
 * Immutable holder that carries an AdPlayerActivity, an integer index and an AdCallback together
 * as one value, all set once in the constructor.
 */
package com.example.taxipro;

public final class AdPlaybackState {
    public final AdPlayerActivity activity;
    public final int index;
    public final AdCallback listener;

    public AdPlaybackState(AdPlayerActivity activity, int index, AdCallback listener) {
        this.activity = activity;
        this.index = index;
        this.listener = listener;
    }
}
