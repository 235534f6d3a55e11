/*
 * Tracks the region and city spinner picks of a registration view, with kind 0 for region and any
 * other kind for city.
 */
package eu.lanlenor.authtest;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final RegistrationView owner;

    public SpinnerSelectionListener(RegistrationView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    private void onNothingSelectedRegion(AdapterView<?> adapterView) {
        // Nothing to do.
    }

    private void onNothingSelectedCity(AdapterView<?> adapterView) {
        // Nothing to do.
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        switch (kind) {
            case 0: {
                // A new region resets the city selection and list.
                RegistrationView owner = this.owner;
                // Picking the current region again keeps the chosen city; only a change resets
                // cityIndex and rebuilds the city list.
                if (position != owner.stateIndex) {
                    owner.stateIndex = position;
                    owner.cityIndex = 0;
                    owner.refreshCitySpinner();
                }

                // Index 0 counts as no region, so the city spinner stays disabled until a real
                // region is picked, and also while the view is busy.
                boolean hasRegion = owner.stateIndex > 0;
                owner.citySpinner.setEnabled(!owner.busy && hasRegion);
                break;
            }
            default: {
                // The city position is stored as given, without checks.
                this.owner.cityIndex = position;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Nothing to do.
    }
}
