/*
 * Normalizes the registration view's plate text when the field loses focus; gaining focus does
 * nothing.
 */
package eu.lanlenor.authtest;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final RegistrationView owner;

    public FocusChangeListener(RegistrationView owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        RegistrationView owner = this.owner;
        if (!hasFocus) {
            owner.normalizePlate();
        }
    }
}
