/*
 * Handles the welcome screen's buttons by index. Index 0 opens MessagesActivity only when
 * UpdateUtils.hasDriverId allows it, 1 opens Map, and 2 opens menu and finishes the welcome
 * screen. Any other index opens RegistrationRemindersActivity with edit_reminders set to true.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

/** Click handler for WelcomeActivity's buttons, chosen by index. */
public final class WelcomeClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;
    public final int actionId;

    public WelcomeClickListener(WelcomeActivity activity, int actionId) {
        this.activity = activity;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        WelcomeActivity a = activity;
        switch (actionId) {
            case 0:
                if (UpdateUtils.hasDriverId(a)) {
                    a.startActivity(new Intent(a, MessagesActivity.class));
                }
                break;
            case 1:
                a.startActivity(new Intent(a, Map.class));
                break;
            case 2:
                a.startActivity(new Intent(a, menu.class));
                // Finishing removes the welcome screen from the back stack.
                a.finish();
                break;
            default:
                a.startActivity(new Intent(a, RegistrationRemindersActivity.class)
                        .putExtra("edit_reminders", true));
                break;
        }
    }
}
