/*
 * Click handler for the device settings screen that toggles either the Bluetooth or the Android
 * Auto start option; which constructor built it picks the option. Each branch that changes a
 * preference then saves the connected devices, refreshes the service state asynchronously and
 * redraws the start/stop settings, in that order.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.view.View;

public final class DeviceSettingsClickListener implements View.OnClickListener {
    public final int action;
    public final DeviceSettingsActivity activity;
    public final boolean enabled;
    public final SharedPreferences prefs;

    /**
     * Prefs before the flag selects action 1, the Android Auto toggle.
     */
    public DeviceSettingsClickListener(DeviceSettingsActivity deviceSettingsActivity, SharedPreferences sharedPreferences, boolean enabled) {
        this.action = 1;
        this.activity = deviceSettingsActivity;
        this.prefs = sharedPreferences;
        this.enabled = enabled;
    }

    @Override
    public final void onClick(View view) {
        DeviceSettingsActivity deviceSettingsActivity = this.activity;
        boolean isEnabled = this.enabled;
        SharedPreferences sharedPreferences = this.prefs;
        switch (this.action) {
            case 0:
                // When Bluetooth is on, a click turns it off; when it is off, nothing is stored
                // here and the user is sent to pick a device, with bluetoothGranted set first.
                if (isEnabled) {
                    sharedPreferences.edit().putBoolean("bluetooth", false).apply();
                    ServiceController.saveConnectedDevices(deviceSettingsActivity);
                    ServiceController.refreshStateAsync(deviceSettingsActivity, true);
                    deviceSettingsActivity.showStartStopSettings();
                } else {
                    deviceSettingsActivity.bluetoothGranted = true;
                    deviceSettingsActivity.showBluetoothDevicePicker();
                }
                return;
            default:
                // Stores the inverse of the current state, so enabled true writes android_auto
                // false.
                sharedPreferences.edit().putBoolean("android_auto", !isEnabled).apply();
                ServiceController.saveConnectedDevices(deviceSettingsActivity);
                ServiceController.refreshStateAsync(deviceSettingsActivity, true);
                deviceSettingsActivity.showStartStopSettings();
                return;
        }
    }

    /**
     * The flag before prefs selects action 0, the Bluetooth toggle.
     */
    public DeviceSettingsClickListener(DeviceSettingsActivity deviceSettingsActivity, boolean enabled, SharedPreferences sharedPreferences) {
        this.action = 0;
        this.activity = deviceSettingsActivity;
        this.enabled = enabled;
        this.prefs = sharedPreferences;
    }
}
