/*
 * Starts a session through SessionUtils.startSession with the receiving context whenever any
 * broadcast arrives.
 */
package com.example.taxipro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class OsloFlightWatchReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        SessionUtils.startSession(context);
    }
}
