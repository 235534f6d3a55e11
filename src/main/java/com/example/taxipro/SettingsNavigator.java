/*
 * Runnable that opens one screen from owner.activity, chosen by action: 0 opens FriendsActivity
 * with the friends_settings extra set to true, 1 opens TariffSettingsActivity, and any other value
 * opens DeviceSettingsActivity with open_settings_page set to "floating".
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Intent;

public final class SettingsNavigator implements Runnable {
    public final int action;
    public final PermissionViewUpdater owner;

    public SettingsNavigator(PermissionViewUpdater permissionViewUpdater, int action) {
        super();
        this.action = action;
        this.owner = permissionViewUpdater;
    }

    @Override
    public final void run() {
        int action = this.action;
        Activity activity;
        Intent intent;
        PermissionViewUpdater owner;

        if (action != 0) {
            if (action != 1) {
                owner = this.owner;
                // getClass() throws NullPointerException when owner is null, before any Intent is
                // built; the other two branches do the same.
                owner.getClass();
                activity = owner.activity;
                intent = new Intent(activity, DeviceSettingsActivity.class).putExtra(
                        "open_settings_page", "floating"
                );
                activity.startActivity(intent);
                return;
            }
            owner = this.owner;
            owner.getClass();
            activity = owner.activity;
            intent = new Intent(activity, TariffSettingsActivity.class);
            activity.startActivity(intent);
            return;
        }
        owner = this.owner;
        owner.getClass();
        activity = owner.activity;
        intent = new Intent(activity, FriendsActivity.class).putExtra(
                "friends_settings", true
        );
        activity.startActivity(intent);
    }
}
