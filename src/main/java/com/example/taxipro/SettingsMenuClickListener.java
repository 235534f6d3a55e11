/*
 * Handles clicks on settings menu rows, with index choosing the action. Index 0 closes the menu, 1
 * to 4 each open their own settings activity, 5 opens favourite stands, and any other value opens
 * device settings.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

public final class SettingsMenuClickListener implements View.OnClickListener {
    public final int index;
    public final SettingsMenuActivity activity;
    public SettingsMenuClickListener(SettingsMenuActivity activity, int index) { this.index = index; this.activity = activity; }
    @Override public void onClick(View v) {
        SettingsMenuActivity a = activity;
        switch (index) {
            case 0: { a.finish(); break; }
            case 1: { a.startActivity(new Intent(a, PanicStopActivity.class)); break; }
            case 2: { a.startActivity(new Intent(a, UserSettingsActivity.class)); break; }
            case 3: { a.startActivity(new Intent(a, CarSettingsActivity.class)); break; }
            case 4: { a.startActivity(new Intent(a, AdSlotsActivity.class)); break; }
            // Index 5 does nothing at all while taxi stands are disabled.
            case 5: if (a.isTaxiStandsEnabled()) a.startActivity(new Intent(a, FavoriteStandsActivity.class)); break;
            default: { a.startActivity(new Intent(a, DeviceSettingsActivity.class)); break; }
        }
    }
}
