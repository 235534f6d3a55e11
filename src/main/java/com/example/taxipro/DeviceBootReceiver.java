/*
 * On boot, clears the saved connection state (the connected device set and the active and
 * projected flags) so nothing from before the reboot survives, then starts the location service
 * through ServiceController if the autostart preference is on.
 */
package com.example.taxipro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;

public final class DeviceBootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        SharedPreferences connections = context.getSharedPreferences("device_connections", Context.MODE_PRIVATE);
        connections.edit()
                .putStringSet("connected", Collections.emptySet())
                .putBoolean("active", false)
                .putBoolean("projected", false)
                .apply();
        // Autostart is off when the preference has never been written.
        boolean autoStart = context.getSharedPreferences("device_autostart", Context.MODE_PRIVATE)
                .getBoolean("enabled", false);
        if (autoStart) {
            ServiceController.startLocationServiceIfAllowed(context);
        }
    }
}
