/*
 * Offline file-source callback that ignores both success and error, so the outcome of the request
 * is dropped.
 */
package com.example.taxipro;

import org.maplibre.android.offline.OfflineManager;

public final class NoOpFileSourceCallback implements OfflineManager.FileSourceCallback {

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String message) {
    }
}
