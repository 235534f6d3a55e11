/*
 * Forwards one SharedPreferences callback to one of five target types chosen by kind. Two
 * activities re-post their refresh runnable only while resumed. A SearchIndex is reset when its
 * enabled flag turns off. A SignalAlertController gets an action posted to its main handler on any
 * change. A WelcomeActivity updates its button when unread changes. target must be the type its
 * kind expects, or the cast throws ClassCastException.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.os.Handler;


public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final Object target;

    public PrefChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences,
            String key) {

        switch (kind) {
            case 0: {
                FavoriteStandsActivity act = (FavoriteStandsActivity) target;
                if (act.resumed) {
                    Handler h = act.handler;
                    Runnable r = act.refreshTask;
                    // Removing before posting collapses several quick changes into one pending
                    // refresh.
                    h.removeCallbacks(r);
                    h.post(r);
                }
                return;
            }
            case 1: {
                SearchIndex r = (SearchIndex) target;
                r.getClass();
                // A missing value reads as true, so reset runs only when enabled is stored as
                // false.
                if ("enabled".equals(key)
                        && !sharedPreferences.getBoolean("enabled", true)) {
                    r.reset();
                }
                return;
            }
            case 2: {
                SignalAlertController store = (SignalAlertController) target;
                // Posts on every change, whatever the key.
                store.mainHandler.post(new ActionRunnable(5, store));
                return;
            }
            case 3: {
                StandListActivity act = (StandListActivity) target;
                if (act.resumed) {
                    Handler h = act.mainHandler;
                    StandListActions r = act.refreshRunnable;
                    h.removeCallbacks(r);
                    h.post(r);
                }
                return;
            }
            // Every kind other than 0 to 3 ends here.
            default: {
                WelcomeActivity act = (WelcomeActivity) target;
                act.getClass();
                if ("unread".equals(key)) {
                    act.updateButtonState();
                }
            }
        }
    }
}
