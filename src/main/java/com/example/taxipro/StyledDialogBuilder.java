/*
 * Applies the same two window hooks, TouchRouter.installCallback and DimOverlayManager.dimWindow,
 * to the dialog from both create() and show(), each time after the superclass has built it, so the
 * dialog's window exists when they run.
 */
package com.example.taxipro;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog builder whose dialogs route touches and dim the window behind them.
 */
public final class StyledDialogBuilder extends AlertDialog.Builder {
    @Override
    public final AlertDialog show() {
        AlertDialog dialog = super.show();
        TouchRouter.installCallback(dialog.getWindow());
        DimOverlayManager.dimWindow(dialog.getWindow());
        return dialog;
    }

    @Override
    public final AlertDialog create() {
        AlertDialog dialog = super.create();
        TouchRouter.installCallback(dialog.getWindow());
        DimOverlayManager.dimWindow(dialog.getWindow());
        return dialog;
    }

    public StyledDialogBuilder(Context context) {
        super(context);
    }
}
