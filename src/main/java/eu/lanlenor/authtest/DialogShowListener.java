/*
 * Once an AlertDialog is shown, replaces its positive button's click listener with a
 * ClickDispatcher, for the auth activity's dialog or the SMS registration activity's password
 * dialog. A listener set straight on the Button instead of through the builder keeps the dialog
 * open on click, so the dispatcher decides when to close it.
 */
package eu.lanlenor.authtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.example.taxipro.ClickDispatcher;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Activity context;
    /**
     * An AlertDialog for kind 0 and a String for kind 1; the constructor used fixes kind, so the
     * casts in onShow match.
     */
    public final Object target;
    public final PasswordFieldView state;

    public DialogShowListener(AuthTestActivity context, AlertDialog target, PasswordFieldView state) {
        kind = 0;
        this.context = context;
        this.target = target;
        this.state = state;
    }

    public DialogShowListener(SmsRegistrationActivity context, PasswordFieldView state, String target) {
        kind = 1;
        this.context = context;
        this.state = state;
        this.target = target;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Object target = this.target;
        PasswordFieldView state = this.state;
        Activity context = this.context;
        switch (kind) {
            case 0: {
                AuthTestActivity activity = (AuthTestActivity) context;
                AlertDialog dialog2 = (AlertDialog) target;
                // -1 is DialogInterface.BUTTON_POSITIVE.
                android.widget.Button button = dialog2.getButton(-1);
                button.setOnClickListener(new ClickDispatcher(activity, state, dialog2, 2));
                break;
            }
            default: {
                SmsRegistrationActivity activity = (SmsRegistrationActivity) context;
                // Kind 1 wires the activity's passwordDialog field rather than the dialog passed
                // in, so that field must be set before the dialog shows.
                activity.passwordDialog.getButton(-1).setOnClickListener(
                        new ClickDispatcher(activity, state, (String) target, 3));
            }
        }
    }
}
