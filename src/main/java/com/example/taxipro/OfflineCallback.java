/*
 * Logs to the TaxiProMap tag whether a MapLibre offline file source operation succeeded or failed,
 * including the error text on failure.
 */
package com.example.taxipro;

import android.util.Log;

import org.maplibre.android.offline.OfflineManager;

public final class OfflineCallback implements OfflineManager.FileSourceCallback {

    public OfflineCallback() {
    }

    @Override
    public final void onSuccess() {
        Log.d("TaxiProMap", "Map cache set to 100 MB");
    }

    @Override
    public final void onError(String str) {
        Log.e("TaxiProMap", "Cache error: " + str);
    }
}
