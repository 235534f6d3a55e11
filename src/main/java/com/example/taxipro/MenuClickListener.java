/*
 * Routes clicks on the settings menu screen by a fixed type code: 0 closes the screen, 1 opens
 * settings, 2 opens messages, 3 opens the price list, and any other code opens flights. Each
 * button gets its own listener instance with its own code.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

public final class MenuClickListener implements View.OnClickListener {
    public final int type;
    public final SetingsMenu menu;

    public MenuClickListener(SetingsMenu setingsMenu, int i) {
        this.type = i;
        this.menu = setingsMenu;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SetingsMenu setingsMenu = this.menu;
        switch (this.type) {
            case 0:
                int i = SetingsMenu.CLASS_INIT_TRIGGER;
                setingsMenu.finish();
                return;
            case 1:
                int i2 = SetingsMenu.CLASS_INIT_TRIGGER;
                setingsMenu.getClass();
                setingsMenu.startActivity(new Intent(setingsMenu, SettingsMenuActivity.class));
                return;
            case 2:
                int i3 = SetingsMenu.CLASS_INIT_TRIGGER;
                setingsMenu.getClass();
                // Messages open only when a driver id is stored; otherwise the click does nothing.
                if (UpdateUtils.hasDriverId(setingsMenu)) {
                    setingsMenu.startActivity(new Intent(setingsMenu, MessagesActivity.class));
                    return;
                }
                return;
            case 3:
                int i4 = SetingsMenu.CLASS_INIT_TRIGGER;
                setingsMenu.getClass();
                setingsMenu.startActivity(new Intent(setingsMenu, PriceListActivity.class));
                return;
            // The default branch takes every code above 3 as well as any negative code.
            default:
                int i5 = SetingsMenu.CLASS_INIT_TRIGGER;
                setingsMenu.getClass();
                // Flights open only when the 'arrivals_flight' feature is allowed; otherwise the
                // click is ignored.
                if (CurrentActivityHolder.isFeatureAllowed(setingsMenu, "arrivals_flight")) {
                    setingsMenu.startActivity(new Intent(setingsMenu, FlightsMenuActivity.class));
                    return;
                }
                return;
        }
    }
}
