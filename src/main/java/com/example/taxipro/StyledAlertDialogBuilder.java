/*
 * Builds AlertDialogs and, after the framework creates or shows one, hands its window to
 * TouchRouter and then DimOverlayManager before returning it.
 */
package com.example.taxipro;

import android.app.AlertDialog;
import android.content.Context;

public final class StyledAlertDialogBuilder extends AlertDialog.Builder {
    @Override
    public final AlertDialog create() {
        AlertDialog alertDialogCreate = super.create();
        TouchRouter.installCallback(alertDialogCreate.getWindow());
        DimOverlayManager.dimWindow(alertDialogCreate.getWindow());
        return alertDialogCreate;
    }

    @Override
    public final AlertDialog show() {
        // AlertDialog.Builder.show() calls create() internally, so the overridden create also
        // runs. On show, both helpers are applied twice to the same window.
        AlertDialog alertDialogShow = super.show();
        TouchRouter.installCallback(alertDialogShow.getWindow());
        DimOverlayManager.dimWindow(alertDialogShow.getWindow());
        return alertDialogShow;
    }

    public StyledAlertDialogBuilder(Context context) {
        super(context);
    }

    public StyledAlertDialogBuilder(Context context, int i) {
        super(context, i);
    }
}
