/*
 * Click handler for a BrightnessActivity's menu buttons; each button gets its own instance with
 * its own key, and onClick switches on that key.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * key picks the action: 0 cycles the screen dimming level, 1 exits the app, 2 closes this screen, 3
 * opens the partner screen, 4 opens search, and any other value logs out.
 */
public final class MenuClickListener3 implements View.OnClickListener {

    public final int key;
    public final BrightnessActivity activity;

    public MenuClickListener3(BrightnessActivity activity, int key) {
        this.key = key;
        this.activity = activity;
    }

    /**
     * Steps the shared level through 0, 1 and 2 and back to 0. It applies the new level to this
     * screen first, then to every other activity keyed in savedBrightness, iterating a copied list
     * of those keys.
     */
    private void toggleScreenTimeout() {
        BrightnessActivity activity = this.activity;
        int i = BrightnessActivity.NONE;
        activity.getClass();
        BatteryMonitor.levelIndex = (BatteryMonitor.levelIndex + 1) % 3;
        BatteryMonitor.applyBrightness(activity);
        List<Activity> trackedActivities = new ArrayList<>(BatteryMonitor.savedBrightness.keySet());
        for (int i2 = 0, listSize = trackedActivities.size(); i2 < listSize; i2++) {
            Activity trackedActivity = trackedActivities.get(i2);
            if (trackedActivity != activity) {
                BatteryMonitor.applyBrightness(trackedActivity);
            }
        }
    }

    @Override
    public final void onClick(View unused) {
        switch (this.key) {
            case 0:
                toggleScreenTimeout();
                break;
            case 1:
                int i = BrightnessActivity.NONE;
                // The saved brightness is put back before the location service stops and every
                // activity in the task finishes, and only then does the process exit.
                BatteryMonitor.restoreBrightness();
                activity.stopService(new Intent(activity, LocationService.class));
                activity.finishAffinity();
                System.exit(0);
                break;
            case 2:
                int i2 = BrightnessActivity.NONE;
                activity.finish();
                break;
            case 3:
                int i3 = BrightnessActivity.NONE;
                activity.getClass();
                activity.startActivity(new Intent(activity, MyPartner.class).setFlags(67108864 | 268435456));
                break;
            case 4:
                int i4 = BrightnessActivity.NONE;
                activity.getClass();
                activity.startActivity(new Intent(activity, SearchMenuActivity.class));
                break;
            default:
                int i5 = BrightnessActivity.NONE;
                activity.getClass();
                SessionUtils.logout(activity);
                break;
        }
    }
}
