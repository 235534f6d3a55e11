package com.example.taxipro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives ACTION_SIGNAL_MODE for LocationService: the floating bubble is rebuilt, so it shows the
 * mode (panic icon, speed badge or the plain icon) that now applies.
 */
public final class ModeChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.example.taxipro.REFRESH_FLOATING"));
    }
}
