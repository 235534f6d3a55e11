/*
 * Runs one of four menu actions chosen by an int. 0 opens FriendsActivity with the
 * friends_settings extra, and 1 requests location settings. 2 first asks for any missing
 * notification or location permissions and otherwise goes straight to location settings. Any value
 * above 2 starts the location service.
 */
package com.example.taxipro;

import android.content.Intent;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public final class MenuActionTask implements Runnable {
    public final int action;
    public final menu owner;

    public MenuActionTask(menu owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override
    public final void run() {
        menu owner = this.owner;
        switch (this.action) {
            case 0:
                owner.startActivity(new Intent(owner, FriendsActivity.class).putExtra("friends_settings", true));
                break;
            case 1:
                int i = menu.NO_VALUE;
                owner.requestLocationSettings();
                break;
            case 2:
                i = menu.NO_VALUE;
                ArrayList arrayList = new ArrayList();
                // Notification permission is a runtime permission only from API 33, so older
                // devices skip it. A nonzero check result means it is not granted.
                if (Build.VERSION.SDK_INT >= 33 && owner.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
                    arrayList.add("android.permission.POST_NOTIFICATIONS");
                }
                if (!owner.hasLocationPermission()) {
                    arrayList.add("android.permission.ACCESS_FINE_LOCATION");
                    arrayList.add("android.permission.ACCESS_COARSE_LOCATION");
                }
                // When something is missing, waitingForLocation is set before the request is made
                // and location settings are not opened yet. The request uses code 1001.
                if (!arrayList.isEmpty()) {
                    owner.waitingForLocation = true;
                    ActivityCompat.requestPermissions(owner, (String[]) arrayList.toArray(new String[0]), 1001);
                    break;
                } else {
                    owner.requestLocationSettings();
                    break;
                }
            default:
                i = menu.NO_VALUE;
                owner.startLocationService();
                break;
        }
        return;
    }
}
