/*
 * Handles a click on the panic map: mode 0 finishes the activity, and any other mode clears its
 * showAll flag and then calls refreshOverlay so the overlay is redrawn with showAll off.
 */
package com.example.taxipro;

import android.view.View;

public final class PanicMapClickListener implements View.OnClickListener {
    public final int mode;
    public final PanicMapActivity activity;

    public PanicMapClickListener(PanicMapActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                activity.finish();
                break;
            }
            default: {
                activity.showAll = false;
                activity.refreshOverlay();
            }
        }
    }
}
