/*
 * Handles spinner selections for two screens, branching on the mode fixed at construction. Mode 0
 * treats the host as UserSettingsActivity and reloads the municipality spinner for the chosen
 * region. Any other mode treats it as ZoneCreateDetailsActivity and passes the position to
 * populateSubtypes.
 */
package com.example.taxipro;

import android.view.View;
import android.widget.AdapterView;

/** Item selection handler for spinners, selected by mode. */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final BaseActivity host;

    public SpinnerSelectionListener(BaseActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    private void handleNoSelection(AdapterView<?> ignored) {
        // No action needed.
    }

    private void handleDeselect(AdapterView<?> parent) {
        // No action needed.
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View ignored, int position, long id) {
        BaseActivity currentHost = host;
        switch (mode) {
            case 0:
        UserSettingsActivity activity = (UserSettingsActivity) currentHost;
        // Skipped while the screen fills its fields and when the same region is reported again, so
        // the municipality list is not rebuilt and the user's choice is not lost.
        if (activity.populating || position == activity.regionIndex) return;

        activity.regionIndex = position;
        activity.municipalitySpinner.setAdapter(
                new ChoiceListAdapter(
                        activity,
                        Registration1.getMunicipalities(position)
                )
        );
        // Position 0 keeps the municipality spinner disabled, as does a screen that is not ready
        // or is saving.
        activity.municipalitySpinner.setEnabled(
                activity.ready
                        && !activity.saving
                        && position > 0
        );
        return;
            default:
        int none = ZoneCreateDetailsActivity.NONE;
        ((ZoneCreateDetailsActivity) currentHost).populateSubtypes(position);
        return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do when the selection is cleared.
    }
}
