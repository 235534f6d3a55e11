/*
 * Cancel listener for a dialog: when the dialog is cancelled, it calls verifyCaptcha on the
 * registration activity that it holds.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final SmsRegistrationActivity activity;

    public CancelHandler(SmsRegistrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.verifyCaptcha();
    }
}
