/*
 * Click handler for a CameraOverlayController. Both mode values run the same steps: hide the
 * overlay, then run dismissRunnable at once.
 */
package com.example.taxipro;

import android.os.Handler;
import android.view.View;

public final class RefreshClickListener implements View.OnClickListener {
    public final CameraOverlayController owner;
    public final int mode;

    public RefreshClickListener(CameraOverlayController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                CameraOverlayController ctrl = owner;
                ctrl.hideOverlay();
                Handler handler = ctrl.mainHandler;
                Runnable dismiss = ctrl.dismissRunnable;
                // The posted copy is removed before the direct run, so the dismiss code does not
                // fire a second time later from the handler queue.
                handler.removeCallbacks(dismiss);
                dismiss.run();
                break;
            }
            default: {
                CameraOverlayController ctrl = owner;
                ctrl.hideOverlay();
                Handler handler = ctrl.mainHandler;
                Runnable dismiss = ctrl.dismissRunnable;
                handler.removeCallbacks(dismiss);
                dismiss.run();
                break;
            }
        }
    }
}
