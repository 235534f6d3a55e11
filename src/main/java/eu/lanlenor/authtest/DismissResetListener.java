/*
 * Dismissal cleanup for AuthTestActivity, writing back to its shared inputFields, pendingDialog
 * and confirmDialog fields.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * On dismiss, kind 0 clears the dialog inputs and forgets the pending dialog;
 * any other kind forgets the confirmation dialog.
 */
public final class DismissResetListener implements DialogInterface.OnDismissListener {
    public final AuthTestActivity activity;
    public final int kind;

    public DismissResetListener(AuthTestActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch(kind) {
            case 0: {
                AuthTestActivity activity = this.activity;
                EditText[] in = activity.inputFields;
                // inputFields may be null; the loop is skipped then, and both fields are still
                // reset below.
                if (in != null) {
                    for (EditText fs : in) fs.setText("");
                }
                // Dropping both references after clearing means the next dialog must set fresh
                // ones before this listener sees them again.
                activity.inputFields = null;
                activity.pendingDialog = null;
                break;
            }
            default:
                this.activity.confirmDialog = null;
        }
    }
}
