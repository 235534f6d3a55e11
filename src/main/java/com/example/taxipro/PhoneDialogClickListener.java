/*
 * Handles four buttons on RegistrationPhoneActivity, chosen by mode. Mode 0 saves preferences,
 * opens MainActivity and finishes this screen. Mode 1 moves to the code step. Mode 2 opens a
 * language picker, and any other mode opens a country picker. Both pickers use the single-choice
 * ChoiceListAdapter, preselect the stored index and pass RegistrationChoiceListener mode 1 for
 * language and 0 for country.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

public final class PhoneDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final RegistrationPhoneActivity activity;

    public PhoneDialogClickListener(RegistrationPhoneActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        RegistrationPhoneActivity registrationPhoneActivity = this.activity;
        switch (this.mode) {
            case 0: {
                String[] names = RegistrationPhoneActivity.languageNames;
                registrationPhoneActivity.savePreferences();
                registrationPhoneActivity.startActivity(new Intent(registrationPhoneActivity, MainActivity.class));
                // Finishing removes the registration screen, so Back from MainActivity does not
                // return to it.
                registrationPhoneActivity.finish();
                return;
            }
            case 1: {
                String[] names = RegistrationPhoneActivity.languageNames;
                registrationPhoneActivity.proceedToCode();
                return;
            }
            case 2: {
                String[] names = RegistrationPhoneActivity.languageNames;
                StyledDialogBuilder builder = new StyledDialogBuilder(registrationPhoneActivity);
                String[] items = RegistrationPhoneActivity.languageNames;
                ChoiceListAdapter adapter = new ChoiceListAdapter(registrationPhoneActivity, registrationPhoneActivity, items);
                int i = registrationPhoneActivity.languageIndex;
                RegistrationChoiceListener listener = new RegistrationChoiceListener(registrationPhoneActivity, 1);
                builder.setSingleChoiceItems(adapter, i, listener);
                builder.show();
                return;
            }
            default: {
                String[] names = RegistrationPhoneActivity.languageNames;
                // The country list always has exactly eight entries, labelled by
                // formatCountryLabel for indexes 0 to 7.
                String[] options = new String[8];
                for (int i = 0; i < 8; i++) {
                    options[i] = registrationPhoneActivity.formatCountryLabel(i);
                }
                StyledDialogBuilder builder = new StyledDialogBuilder(registrationPhoneActivity);
                ChoiceListAdapter adapter = new ChoiceListAdapter(registrationPhoneActivity, registrationPhoneActivity, options);
                int i = registrationPhoneActivity.countryIndex;
                RegistrationChoiceListener listener = new RegistrationChoiceListener(registrationPhoneActivity, 0);
                builder.setSingleChoiceItems(adapter, i, listener);
                builder.show();
                return;
            }
        }
    }
}
