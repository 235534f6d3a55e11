/*
 * Routes RegistrationCodeActivity's buttons. Mode 0 goes back to RegistrationPhoneActivity. Any
 * other mode moves on to RegistrationRoleActivity, but only while the continue button is enabled.
 * Either way the current activity finishes after the next one starts, so it is not left in the
 * back stack.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

public final class RegistrationCodeClickListener implements View.OnClickListener {
    public final int mode;
    public final RegistrationCodeActivity activity;

    public RegistrationCodeClickListener(RegistrationCodeActivity registrationCodeActivity, int mode) {
        this.mode = mode;
        this.activity = registrationCodeActivity;
    }

    public final void onClick(View view) {
        RegistrationCodeActivity activity = this.activity;
        switch (this.mode) {
            case 0: {
                activity.startActivity(new Intent(activity, RegistrationPhoneActivity.class));
                activity.finish();
                break;
            }
            default: {
                if (activity.continueButton.isEnabled()) {
                    activity.startActivity(new Intent(activity, RegistrationRoleActivity.class));
                    activity.finish();
                }
                break;
            }
        }

    }
}
