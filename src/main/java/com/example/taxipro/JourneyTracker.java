/*
 * Holds the state of one location-tracking session for a LocationService, keeping the application
 * context, a main-thread Handler and a timeout task built with this tracker. reset hides the
 * RoadBanner, clears the current provider and removes any pending timeout from that handler.
 */
package com.example.taxipro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;


public final class JourneyTracker {
    public final Context context;

    public final RouteSessionHolder queue;

    public final TaskRunnable3 timeoutTask;

    /** Set once the service has closed the tracker; it then does nothing more. */
    public boolean closed;

    public long lastLocationTime;

    public long lastSentTime;

    public long lastUploadTime;

    public List points;

    public String lastProvider;

    public String provider;

    public final Handler mainHandler;

    public final CurrentTimeSupplier store;

    public JourneyTracker(LocationService locationService) {
        CurrentTimeSupplier store = new CurrentTimeSupplier();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.queue = new RouteSessionHolder(0);
        this.lastProvider = "";
        this.provider = "";
        // Both times start at -1, while lastUploadTime keeps the default of 0.
        this.lastLocationTime = -1L;
        this.lastSentTime = -1L;
        // The empty list is immutable, so points must be replaced rather than added to.
        this.points = Collections.emptyList();
        this.timeoutTask = new TaskRunnable3(1, this);
        this.context = locationService.getApplicationContext();
        this.store = store;
    }

    public final void reset(){
        RoadBanner.hide();
        provider = "";
        // This only cancels posts of this task made through mainHandler.
        mainHandler.removeCallbacks(timeoutTask);
    }
}
