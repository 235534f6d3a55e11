/*
 * Orders Bluetooth devices by name, ignoring case. String.valueOf turns a null name into the text
 * "null", so such a device sorts as that word instead of throwing.
 */
package com.example.taxipro;

import android.bluetooth.BluetoothDevice;

import java.util.Comparator;

public final class DeviceNameComparator implements Comparator {
    @Override
    public final int compare(Object arg0, Object arg1) {
        BluetoothDevice deviceA = (BluetoothDevice) arg0;
        BluetoothDevice deviceB = (BluetoothDevice) arg1;
        int zeroValue = DeviceSettingsActivity.DEFAULT_PAGE;
        return String.valueOf(deviceA.getName()).compareToIgnoreCase(String.valueOf(deviceB.getName()));
    }
}
