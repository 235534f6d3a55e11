package com.example.taxipro;

import android.content.Context;

/**
 * The running watcher of the live driving state (connected devices, Android Auto projection).
 * GlobalClass refreshes it when the app comes to the foreground or leaves it, so the location
 * service starts when a source became active meanwhile. start() sets it up once.
 */
public final class LiveMonitor {
    /** Set while a monitor runs; read under the class lock. */
    public static LiveMonitor instance;

    public final Context context;

    public LiveMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new LiveMonitor(context);
        }
    }

    public final void refresh() {
        // Re-reads the connected devices and projection; a running service is never stopped here.
        ServiceController.refreshStateAsync(context, false);
    }
}
