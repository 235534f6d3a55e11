/*
 * A Dialog that passes its window to DimOverlayManager.dimWindow right after each base show()
 * call.
 */
package com.example.taxipro;

import android.app.Dialog;
import android.content.Context;

public final class AlertDialogView extends Dialog {
    public AlertDialogView(Context context) {
        super(context);
    }

    @Override
    public final void show() {
        super.show();
        DimOverlayManager.dimWindow(getWindow());
    }
}
