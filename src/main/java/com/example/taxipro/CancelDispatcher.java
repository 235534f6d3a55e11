/*
 * Handles dialog cancellation by mode. Mode 0 aborts a MapController load: it bumps requestId,
 * cancels the pending request, disconnects the active connection, dismisses the loading dialog,
 * clears the loader and refreshes the button state. Any other mode runs the target as a Runnable.
 */
package com.example.taxipro;

import android.content.DialogInterface;

import java.net.HttpURLConnection;

public final class CancelDispatcher implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public CancelDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override public final void onCancel(DialogInterface dialog) {
        switch (mode) {
            case 0: {
                MapController mc = (MapController) target;
                mc.requestId++;
                if (mc.pendingRequest != null) mc.pendingRequest.cancel(true);
                HttpURLConnection activeConn = mc.activeConnection;
                if (activeConn != null) activeConn.disconnect();
                if (mc.loadingDialog != null) { mc.loadingDialog.dismiss(); mc.loadingDialog = null; }
                mc.loader = null;
                mc.updateButtonStatus();
                break;
            }
            default:
                ((Runnable) target).run();
                break;
        }
    }
}
