/*
 * Records which Bluetooth devices are connected once a profile proxy becomes available.
 * onServiceConnected adds the profile's connected addresses to the stored "connected" set and
 * keeps only addresses also listed under "devices". It then saves the result and asks
 * ServiceController to refresh, and the proxy is closed afterwards whether or not this succeeded.
 */
package com.example.taxipro;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public final class ConnectedDevicesListener implements BluetoothProfile.ServiceListener {
    public final SharedPreferences preferences;
    public final ContextWrapper context;
    public final BluetoothAdapter adapter;

    public ConnectedDevicesListener(SharedPreferences preferences, ContextWrapper context, BluetoothAdapter adapter) {
        this.preferences = preferences;
        this.context = context;
        this.adapter = adapter;
    }

    @Override
    public final void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
        BluetoothAdapter bluetoothAdapter = this.adapter;
        SharedPreferences sharedPreferences = this.preferences;
        try {
            // Copies the stored set into a new one rather than editing the instance
            // SharedPreferences hands back. Addresses already stored are kept even if they are no
            // longer connected.
            HashSet linkedHashSet = new HashSet(sharedPreferences.getStringSet("connected", Collections.emptySet()));
            Iterator itIterator = bluetoothProfile.getConnectedDevices().iterator();
            while (itIterator.hasNext()) {
                linkedHashSet.add(((BluetoothDevice) itIterator.next()).getAddress());
            }
            linkedHashSet.retainAll(sharedPreferences.getStringSet("devices", Collections.emptySet()));
            sharedPreferences.edit().putStringSet("connected", linkedHashSet).apply();
            ServiceController.refreshStateAsync(context, false);
        } catch (SecurityException unused) {
        } finally {
            // Runs even after a SecurityException is swallowed, so the proxy is released after its
            // single use; in that case nothing is saved or refreshed.
            bluetoothAdapter.closeProfileProxy(i, bluetoothProfile);
        }
    }

    @Override
    public final void onServiceDisconnected(int i) {
    }
}
