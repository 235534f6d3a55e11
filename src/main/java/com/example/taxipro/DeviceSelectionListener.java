/*
 * Keeps a set of selected Bluetooth addresses in step with a multi-choice dialog whose rows match
 * the devices list by index. The set is the caller's own object and is changed in place, so the
 * caller sees every check and uncheck.
 */
package com.example.taxipro;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashSet;

public final class DeviceSelectionListener implements DialogInterface.OnMultiChoiceClickListener {
    public final HashSet selectedAddresses;
    public final ArrayList devices;

    public DeviceSelectionListener(HashSet selectedAddresses, ArrayList devices) {
        this.selectedAddresses = selectedAddresses;
        this.devices = devices;
    }

    @Override
    public final void onClick(DialogInterface dg, int which, boolean isChecked) {
        int zeroValue = DeviceSettingsActivity.DEFAULT_PAGE;
        HashSet selected = selectedAddresses;
        // which must be a valid index into devices, so the dialog items and the list must share
        // one order.
        String address = ((BluetoothDevice) devices.get(which)).getAddress();
        if (isChecked) {
            selected.add(address);
        } else {
            selected.remove(address);
        }
    }
}
