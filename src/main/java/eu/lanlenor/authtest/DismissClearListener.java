/*
 * On dismiss, clears text or a dialog reference depending on kind: kind 0 a password field view,
 * kind 1 an EditText, any other kind the SMS activity's infoDialog.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

public final class DismissClearListener implements DialogInterface.OnDismissListener {
    public final int kind;
    /**
     * Its real type must match kind, or the cast in onDismiss fails.
     */
    public final KeyEvent.Callback target;

    public DismissClearListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        KeyEvent.Callback target = this.target;
        switch (kind) {
            case 0:
                // Clear the password the user typed with the dialog
                ((PasswordFieldView) target).passwordField.setText("");
                break;
            case 1:
                // Clear the dialog's text field.
                ((EditText) target).setText("");
                break;
            // Nulls the activity's infoDialog so it no longer points to the closed dialog.
            default:
                ((SmsRegistrationActivity) target).infoDialog = null;
        }
    }
}
