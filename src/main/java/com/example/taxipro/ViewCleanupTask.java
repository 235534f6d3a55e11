/*
 * Scheduled step that acts only while the view it was made for is still current in
 * DrawerController or MessageSender. Phase 0 removes DrawerController's draw listener and
 * schedules phase 1 ten seconds later. Phase 1 calls showPending. Any other phase hides
 * MessageSender's overlay if this view is still that overlay.
 */
package com.example.taxipro;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewCleanupTask implements Runnable {
    /**
     * 0 and 1 are the two drawer steps; any other value hides the message overlay.
     */
    public final int phase;
    public final View view;

    public ViewCleanupTask(View view, int phase) {
        this.phase = phase;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (phase) {
            case 0:
                // Detach the draw listener and show the pending view after a delay.
                if (DrawerController.view == view
                        && !DrawerController.finished) {
                    ViewTreeObserver observer = DrawerController.observer;
                    // Removing a listener from a ViewTreeObserver that is no longer alive throws
                    // IllegalStateException, hence the isAlive check.
                    if (observer != null && observer.isAlive() && DrawerController.drawListener != null) {
                        DrawerController.observer.removeOnDrawListener(DrawerController.drawListener);
                    }
                    // Both fields are cleared even when nothing was removed, so no stale observer
                    // or listener stays behind.
                    DrawerController.observer = null;
                    DrawerController.drawListener = null;
                    // 10000 ms is ten seconds before phase 1 runs for the same view.
                    DrawerController.handler.postDelayed(new ViewCleanupTask(view, 1), 10000L);
                }
                break;
            case 1:
                // Checked again because the drawer view may have been replaced or finished during
                // the ten-second delay.
                if (DrawerController.view == view
                        && !DrawerController.finished) {
                    DrawerController.showPending();
                }
                break;
            default:
                // Identity check: a task made for an overlay that has since been replaced does
                // nothing.
                if (MessageSender.overlayView == view) {
                    MessageSender.hide();
                }
                break;
        }
    }
}
