/*
 * Holds one polling session for a LocationService on the main thread, tied to the driver id and
 * token stored in userId and appKey. The constructor posts the first task to the main handler.
 * isCurrent compares a saved generation with the live one. close bumps the generation, removes
 * every posted task and cancels the requests tagged with lock, so any result that arrives late
 * fails that check.
 */
package com.example.taxipro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Objects;

public final class StatusPoller implements AutoCloseable {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Context context;
    public final ActionListener listener;
    public final LocationServiceTask2 callback;
    /**
     * Tag for this poller's network requests, which lets close cancel them as a group.
     */
    public final Object lock;
    public String userId;
    public String appKey;
    public DriverServiceHelper listeners;
    /**
     * Incremented by close. A result started under an older value is stale.
     */
    public int generation;
    public boolean active;
    public boolean closed;
    public long lastUpdate;

    public StatusPoller(LocationService service, ActionListener listener, LocationServiceTask2 callback) {
        Object obj;
        obj = new Object();
        this.lock = obj;
        this.listeners = new DriverServiceHelper(new HashSet());
        TaskRunnable3 task = new TaskRunnable3(6, this);
        this.context = service.getApplicationContext();
        this.listener = listener;
        this.callback = callback;
        // The first step is posted rather than run, so it starts only after construction returns.
        handler.post(task);
    }

    // True while the poller is open, the generation matches and the driver and key are unchanged.
    public static boolean isCurrent(StatusPoller poller, int gen) {
        // Objects.equals accepts null stored values, which match only a null current value.
        return !poller.closed && gen == poller.generation && Objects.equals(poller.userId, TaxiUtils2.getDriverId(poller.context)) && Objects.equals(poller.appKey, ApiSecrets.token);
    }

    @Override
    public final void close() {
        closed = true;
        generation++;
        handler.removeCallbacksAndMessages(null);
        Object lock = this.lock;
        Context context = this.context;
        TaxiUtils2.getRecaptchaClient(context).cancelAll(lock);
        listeners.getClass();
    }
}
