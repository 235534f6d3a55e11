/*
 * Spinner listener for the registration form: with action 0, choosing a different region reloads
 * the municipality spinner. Every selection, or the lack of one, then saves the form's selection,
 * and any other action only saves.
 */
package com.example.taxipro;

import android.view.View;
import android.widget.AdapterView;

public final class RegistrationSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int action;
    public final Registration1 registration;

    public RegistrationSpinnerListener(Registration1 registration, int action) {
        this.action = action;
        this.registration = registration;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.action) {
            case 0:
                Registration1 registration = this.registration;
                // A new region needs the matching municipality list
                if (position != registration.regionIndex) {
                    registration.regionIndex = position;
                    // municipalityNames is indexed by region position, so it needs one entry for
                    // each item in the region spinner.
                    registration.municipalitySpinner.setAdapter(new SpinnerAdapter(registration, Registration1.municipalityNames[position], false));
                    // Selects the first municipality without animation.
                    registration.municipalitySpinner.setSelection(0, false);
                    break;
                }
                break;
        }
        this.registration.saveSelection();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.action) {
            case 0:
                this.registration.saveSelection();
                return;
            default:
                this.registration.saveSelection();
                return;
        }
    }
}
