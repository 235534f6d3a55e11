/*
 * When the password dialog is dismissed, clears the typed password from the field and drops the
 * activity's reference to the dismissed dialog.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final SmsRegistrationActivity activity;
    public final PasswordFieldView binding;

    public DismissListener(SmsRegistrationActivity activity, PasswordFieldView binding) {
        this.activity = activity;
        this.binding = binding;
    }

    @Override
    public void onDismiss(DialogInterface d) {
        binding.passwordField.setText("");
        activity.passwordDialog = null;
    }
}
