/*
 * After the dialog is shown, replaces the pending dialog's positive button listener with
 * AuthTestActionListener kind 22.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;

/**
 * Wires the positive button of the pending dialog once it is shown.
 */
public final class ShowButtonListener implements DialogInterface.OnShowListener {
    public final AuthTestActivity activity;

    public ShowButtonListener(AuthTestActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onShow(DialogInterface dialog) {
        AuthTestActivity activity = this.activity;
        // Reads the button from activity.pendingDialog, not from the dialog argument, so
        // pendingDialog must be set before the dialog shows.
        android.widget.Button b = activity.pendingDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new AuthTestActionListener(activity, 22));
    }
}
