/*
 * Click listener that dismisses the given AlertDialogView. Every mode value, whether 0, 1 or any
 * other number, leads to the same dismiss call.
 */
package com.example.taxipro;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {

    public final int mode;

    public final AlertDialogView dialog;

    public CloseClickListener(AlertDialogView dialog, int mode) {

        this.mode = mode;

        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {

        switch (mode) {

            case 0:
                dialog.dismiss();
                break;

            case 1:
                dialog.dismiss();
                break;

            default:

                dialog.dismiss();
                break;
        }
    }
}
