package com.example.taxipro;

import android.content.Context;

import app.builder.MultiModeHandler;

public final class StyledDialogBuilder extends MultiModeHandler {
    @Override
    public final androidx.appcompat.app.g showDialog() {
        androidx.appcompat.app.g dialog = super.showDialog();
        TouchRouter.installCallback(dialog.getWindow());
        DimOverlayManager.dimWindow(dialog.getWindow());
        return dialog;
    }

    @Override
    public final androidx.appcompat.app.g buildDialog() {
        androidx.appcompat.app.g dialog = super.buildDialog();
        TouchRouter.installCallback(dialog.getWindow());
        DimOverlayManager.dimWindow(dialog.getWindow());
        return dialog;
    }

    public StyledDialogBuilder(Context context) {
        super(context);
    }
}
