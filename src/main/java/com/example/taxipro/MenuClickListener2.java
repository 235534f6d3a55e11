/*
 * Dispatches a main-menu click by kind: 0 sends the app to the background, 1 to 6 each open one
 * screen, and any other kind opens settings. The listener holds the menu activity and uses it for
 * every broadcast and launch.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Handles the main menu buttons; kind selects the action. */
public final class MenuClickListener2 implements View.OnClickListener {

    public final int kind;
    public final menu activity;

    public MenuClickListener2(menu host, int kind) {
        this.kind = kind;
        activity = host;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
        case 0:
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.example.taxipro.ACTION_SHOW_BUBBLE"));
            // The bubble broadcast goes out first; if moving the task back fails, the home screen
            // is launched in a new task instead.
            if (activity.moveTaskToBack(true)) return;
            Intent h = new Intent(Intent.ACTION_MAIN);
            h.addCategory(Intent.CATEGORY_HOME);
            h.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(h);
            break;
        case 1:
            activity.startActivity(new Intent(activity, FriendsActivity.class));
            break;
        case 2:
            activity.startActivity(new Intent(activity, PanicActivateActivity.class));
            break;
        case 3:
            // Kinds 3 and up add CLEAR_TOP, so an instance already in the task is brought forward
            // and the activities above it are closed.
            activity.startActivity(new Intent(activity, BrightnessActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            break;
        case 4:
            activity.startActivity(new Intent(activity, SignalActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            break;
        case 5:
            activity.startActivity(new Intent(activity, Map.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            break;
        case 6:
            activity.startActivity(new Intent(activity, StandListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            break;
        default:
            activity.startActivity(new Intent(activity, SetingsMenu.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            break;
        }
    }

}
