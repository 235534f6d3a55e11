package com.example.taxipro;

import android.content.Context;

/**
 * Stops the message watchdog's traffic: inbox requests still in flight are cancelled.
 */
public abstract class InfoNotifier {
    public static void cancel(Object context) {
        RequestQueueHolder.getRequestQueue((Context) context).cancelAll(InfoPollTask.TAG);
    }
}
