package com.example.taxipro;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Runs a screen's check while the screen is resumed. For MyPartner the check (PartnerRunnable 0)
 * runs at start, on every "com.example.taxipro.PARTNER_ACCESS_UPDATED" broadcast (C_2 mode 10)
 * and once a minute (LongPressRunnable 6), so an access that ends or begins while the screen is
 * open rebuilds it. The owner stops it on pause (running, handler, task and receiver).
 * LocationService uses the same holder for its message watchdog (see the second constructor).
 */
public final class ClientInfoProvider {
    public boolean running;
    public final Object handler;
    public final Object task;
    public final Object activity;
    public final Object receiver;
    public final Object callback;

    public ClientInfoProvider(MyPartner partner, PartnerRunnable check) {
        this.activity = partner;
        this.callback = check;
        this.handler = new Handler(Looper.getMainLooper());
        this.task = new LongPressRunnable(6, this);
        this.receiver = new androidx.appcompat.app.AppBroadcastReceiver(10, check);
    }

    /**
     * LocationService's message watchdog: InfoPollTask looks for new DABG messages every 30 s
     * while running and hands them to the notice manager (callback).
     */
    public ClientInfoProvider(LocationService service, MessageNoticeManager notices) {
        this.activity = service.getApplicationContext();
        this.callback = notices;
        this.handler = new Handler(Looper.getMainLooper());
        this.task = new InfoPollTask(this);
        this.receiver = null;
    }

    /** Does nothing while already running. */
    public final void start() {
        if (running) return;
        running = true;
        LocalBroadcastManager.getInstance((Context) activity).registerReceiver(
                (androidx.appcompat.app.AppBroadcastReceiver) receiver,
                new IntentFilter("com.example.taxipro.PARTNER_ACCESS_UPDATED"));
        ((Handler) handler).post((Runnable) task);
    }

    /** Stops the checks: no more rounds, no more broadcasts. */
    public final void clear() {
        running = false;
        ((Handler) handler).removeCallbacks((Runnable) task);
        if (receiver != null) {
            LocalBroadcastManager.getInstance((Context) activity).unregisterReceiver((androidx.appcompat.app.AppBroadcastReceiver) receiver);
        }
    }

    /** Runs the check now instead of at its next round. */
    public final void refresh() {
        if (!running) return;
        ((Handler) handler).removeCallbacks((Runnable) task);
        ((Handler) handler).post((Runnable) task);
    }
}
