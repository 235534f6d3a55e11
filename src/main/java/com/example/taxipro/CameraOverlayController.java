package com.example.taxipro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.Objects;

public final class CameraOverlayController {
    public final Context appContext;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ArrayDeque<Object> pendingQueue = new ArrayDeque<>();
    public final java.util.ArrayList<String> pool = new java.util.ArrayList<>(25);
    public final LocationLoader dismissRunnable = new LocationLoader(7, this);

    public WindowManager windowManager;
    public FrameLayout overlayView;
    public String ownerId;

    public String authToken;

    public long shownAt;

    public CameraOverlayController(LocationService service) {
        appContext = service.getApplicationContext();
    }

    /**
     * The overlay belongs to the current session only while its token equals the global token and
     * its owner is the current driver. A null or empty value always fails.
     */
    public boolean isSessionValid() {
        return authToken != null
                && !authToken.isEmpty()
                && Objects.equals(authToken, ApiSecrets.token)
                && ownerId != null
                && !ownerId.isEmpty()
                && ownerId.equals(TaxiUtils2.getDriverId(appContext));
    }

    /**
     * Pending callbacks are removed first so a queued dismiss cannot run after the reset.
     */
    public void reset() {
        mainHandler.removeCallbacksAndMessages(null);
        hideOverlay();
        pendingQueue.clear();
        ownerId = null;
        authToken = null;
    }

    public void hideOverlay() {
        // The field is cleared before removal, so a repeated call finds no view and removes
        // nothing twice.
        FrameLayout frameLayout = overlayView;
        overlayView = null;
        shownAt = 0L;
        pool.clear();
        if (frameLayout != null) {
            DimOverlayManager.removeDim(frameLayout);
            try {
                windowManager.removeView(frameLayout);
            } catch (RuntimeException ignored) {
                // The view may already be detached from the window.
            }
        }
    }
}
