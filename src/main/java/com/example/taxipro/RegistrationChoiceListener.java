/*
 * Handles a pick in one of two choice dialogs on RegistrationPhoneActivity: kind 0 stores the
 * chosen position as the country index, any other kind as the language index. Either way the
 * labels and the submit state are refreshed before the dialog closes.
 */
package com.example.taxipro;

import android.content.DialogInterface;

public final class RegistrationChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final RegistrationPhoneActivity provider;

    public RegistrationChoiceListener(RegistrationPhoneActivity registrationPhoneActivity, int i) {
        this.kind = i;
        this.provider = registrationPhoneActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        RegistrationPhoneActivity activity = this.provider;
        switch (this.kind) {
            case 0:
                // The dialog's item position is stored unchanged as the index.
                activity.countryIndex = i;
                activity.refreshLabels();
                activity.updateSubmitState();
                dialogInterface.dismiss();
                break;
            default:
                activity.languageIndex = i;
                activity.refreshLabels();
                activity.updateSubmitState();
                dialogInterface.dismiss();
                break;
        }
    }
}
