/*
 * Refreshes a FlightBoardView when its preferences change, but only while favoritesListening is
 * set. Any pendingTask already posted is removed before posting it again, so a burst of changes
 * leaves at most one queued refresh.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.os.Handler;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final FlightBoardView owner;

    public PrefsChangeListener(FlightBoardView owner) {
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        FlightBoardView view = owner;
        if (!view.favoritesListening) {
            return;
        }
        Handler handler = view.handler;
        AdRefreshTask task = view.pendingTask;
        handler.removeCallbacks(task);
        handler.post(task);
    }
}
