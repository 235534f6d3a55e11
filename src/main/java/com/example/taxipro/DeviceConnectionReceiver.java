/*
 * Tracks which remembered Bluetooth devices are connected, then hands follow-up work to a
 * background thread. Only four actions pass the filter: car connection updates, ACL connect, ACL
 * disconnect and adapter state changes. The "connected" set in device_connections is emptied when
 * Bluetooth turns off. For ACL events it is updated only for addresses listed in the "devices"
 * set. Afterwards the broadcast is kept open with goAsync and a TaskRunnable runs on its own
 * thread.
 */
package com.example.taxipro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DeviceConnectionReceiver extends BroadcastReceiver {
    public static final int DEFAULT_STATE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"androidx.car.app.connection.action.CAR_CONNECTION_UPDATED".equals(action)
                && !BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)
                && !BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                && !BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            return;
        }
        boolean projected = ServiceController.paused;
        String loadedProjectedAction = intent.getAction();
        SharedPreferences connections = context.getSharedPreferences("device_connections", Context.MODE_PRIVATE);
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(loadedProjectedAction)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                == BluetoothAdapter.STATE_OFF) {
            connections.edit().putStringSet("connected", Collections.emptySet()).apply();
        }
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(loadedProjectedAction)
                || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(loadedProjectedAction)) {
            BluetoothDevice device = intent.getParcelableExtra(
                    BluetoothDevice.EXTRA_DEVICE);
            // Reading the device address can throw SecurityException when Bluetooth permission is
            // missing; the event is then ignored, but the background work below still starts.
            try {
                String address = device != null ? device.getAddress() : null;
                if (address != null && connections.getStringSet("devices", Collections.emptySet()).contains(address)) {
                    // A copy is edited because the set returned by SharedPreferences must not be
                    // modified in place; the new set is then written back whole.
                    final Set<String> updated = new HashSet<>(connections.getStringSet("connected", Collections.emptySet()));
                    if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(loadedProjectedAction)) {
                        updated.add(address);
                    } else {
                        updated.remove(address);
                    }
                    connections.edit().putStringSet("connected", updated).apply();
                }
            } catch (SecurityException ignored) {
            }
        }
        // goAsync keeps the broadcast alive after onReceive returns, and the pending result is
        // passed to the worker thread together with the context.
        final BroadcastReceiver.PendingResult result = goAsync();
        new Thread(
                new TaskRunnable(5, context, result),
                "device-connection"
        ).start();
    }
}
