package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The signal-notice session of LocationService: notices go to the listener (ActionListener 8,
 * which queues them on the service's CameraOverlayController), and when the logged-in driver
 * changes the reset task runs, so no notice of the old driver is shown to the new one.
 */
public final class LocationListenerSession implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final LocationService service;
    public final ActionListener listener;
    public final Runnable resetTask;
    public final SharedPreferences prefs;
    public boolean closed;

    public LocationListenerSession(LocationService service, ActionListener listener, Runnable resetTask) {
        this.service = service;
        this.listener = listener;
        this.resetTask = resetTask;
        this.prefs = service.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /** Hands notices (message texts) to the overlay, unless the session is closed. */
    public final void deliver(ArrayList<String> notices) {
        if (closed || notices == null || notices.isEmpty()) return;
        listener.notifySignals(notices);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!closed && "id".equals(key)) {
            service.postHandler.post(resetTask);
        }
    }

    public final void close() {
        closed = true;
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        service.postHandler.removeCallbacks(resetTask);
    }
}
