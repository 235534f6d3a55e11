/*
 * Dialog button handler whose target's type depends on kind: an EditText for kind 0, the SMS
 * registration activity otherwise.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

/** Kind 0 clears a text field; any other kind runs the SMS registration's verification. */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Cast in onClick according to kind, so a target that does not match its kind throws
     * ClassCastException on click.
     */
    public final KeyEvent.Callback target;

    public ConfirmClickListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        KeyEvent.Callback target = this.target;
        switch(kind) {
            case 0:
                ((EditText) target).setText("");
                break;
            default:
                ((SmsRegistrationActivity) target).verifyCaptcha();
        }
    }
}
