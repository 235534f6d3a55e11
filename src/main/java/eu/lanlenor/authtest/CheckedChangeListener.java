/*
 * Recomputes the registration view's enabled state whenever a compound button is checked or
 * unchecked; the new checked value itself is ignored.
 */
package eu.lanlenor.authtest;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final RegistrationView owner;

    public CheckedChangeListener(RegistrationView owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        owner.updateEnabledState();
    }
}
