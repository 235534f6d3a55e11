/*
 * Click handler for the Registration2 screen. Action 0 saves the draft, opens Registration1 and
 * finishes this screen, going back one step. Any other action hands off to onNextClicked.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

public final class RegistrationClickListener3 implements View.OnClickListener {
    public final Registration2 activity;

    public final int action;

    public RegistrationClickListener3(Registration2 registration, int action) {
        this.action = action;
        this.activity = registration;
    }

    @Override
    public final void onClick(View view) {
        Registration2 activity = this.activity;
        switch (action) {
            case 0:
                activity.saveDraft();
                // Registration1 is started before finish, so the user returns to it rather than to
                // whatever screen lay below.
                activity.startActivity(new Intent(activity, Registration1.class));
                activity.finish();
                break;
            default:
                activity.onNextClicked();
                break;
        }
    }
}
