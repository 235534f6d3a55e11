/*
 * Click handler for Registration1 whose kind picks the action. Kind 0 calls goNext. Any other kind
 * saves the selection and then moves on to Registration2.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

public final class RegistrationClickListener2 implements View.OnClickListener {

    public final Registration1 registration;
    public final int kind;

    public RegistrationClickListener2(Registration1 registration, int kind) {
        this.kind = kind;
        this.registration = registration;
    }

    @Override
    public final void onClick(View view) {
        Registration1 registration = this.registration;
        switch (this.kind) {
            case 0: {
                registration.goNext();
                break;
            }
            default: {
                registration.saveSelection();
                // The save button's enabled state, read after saveSelection, gates the move; while
                // it is disabled the user stays on this screen.
                if (registration.saveButton.isEnabled()) {
                    registration.startActivity(new Intent(registration, Registration2.class));
                    // finish removes Registration1, so pressing back from Registration2 does not
                    // return to it.
                    registration.finish();
                }
                break;
            }
        }
    }
}
