package com.example.taxipro;

/**
 * The road-event layer's "close the result" task: it dismisses the controller's result dialog
 * (the success view or the error dialog) if one is shown. A load posts it 1.6 s after success, and
 * a new load, a cancel and a resume run it at once.
 */
public final class LoadTaskHandle implements Runnable {
    public final int mode;
    public final MapController controller;

    public LoadTaskHandle(int mode, MapController controller) {
        this.mode = mode;
        this.controller = controller;
    }

    @Override
    public final void run() {
        androidx.appcompat.app.AlertDialog shown = controller.dialog;
        controller.dialog = null;
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
    }
}
