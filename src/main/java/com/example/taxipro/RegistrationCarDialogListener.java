package com.example.taxipro;

import android.content.DialogInterface;

/**
 * The make picker of the car registration screen (mode 0): entry 0 clears the make, entry i picks
 * CAR_MAKES[i - 1].
 */
public final class RegistrationCarDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final RegistrationCarActivity activity;

    public RegistrationCarDialogListener(int mode, RegistrationCarActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.make = which <= 0 ? "" : RegistrationCarActivity.CAR_MAKES[which - 1];
        activity.updateMakeLabel();
        dialog.dismiss();
    }
}
