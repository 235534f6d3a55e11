/*
 * Bridges preference changes to the price list screen by posting a FetchPriceListRunnable on the
 * UI thread: type 0 refreshes with mode 0 on every change, and any other type refreshes with mode
 * 1 only for the city, state, phone or profile_owner keys.
 */
package com.example.taxipro;

import android.content.SharedPreferences;

/** Refreshes the price list screen when relevant preferences change. */
public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int type;
    public final PriceListActivity activity;

    public PreferenceChangeListener(PriceListActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (type == 0) {
            activity.runOnUiThread(new FetchPriceListRunnable(activity, 0));
        } else if ("city".equals(key) || "state".equals(key) || "phone".equals(key)
                || "profile_owner".equals(key)) {
            activity.runOnUiThread(new FetchPriceListRunnable(activity, 1));
        }
    }
}
