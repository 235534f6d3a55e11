package com.example.taxipro;

import android.content.Intent;
import android.view.View;

/// Click handler for the registration role screen; the mode selects the action.
public final class RoleClickListener implements View.OnClickListener{
    // 0: open the code screen, 1: continue with the taxi role, otherwise: select the taxi role.
    public final int mode;

    public final RegistrationRoleActivity activity;

    public RoleClickListener(RegistrationRoleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RegistrationRoleActivity activity = this.activity;
        // Mode is fixed at construction, so one instance always performs the same action.
        switch(mode) {
            case 0:
                activity.startActivity(new Intent(activity, RegistrationCodeActivity.class));
                activity.finish();
                break;
            case 1:
                // Continuing does nothing until a role has been selected.
                if (activity.taxiSelected) {
                    activity.draftPrefs.edit().putString("role", "TAXI").apply();
                    activity.startActivity(new Intent(activity, Registration1.class));
                    activity.finish();
                }
                break;
            default:
                activity.taxiSelected = true;
                // The choice is persisted before the screen refreshes, so the selection survives a
                // restart of the activity.
                activity.draftPrefs.edit().putString("role", "TAXI").apply();
                activity.updateSelectionState();
                break;
        }
    }
}
