package com.example.taxipro;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Posts one ViewCleanupTask once the current camera overlay view is really visible. That means attached,
 * shown, window visible, and screen interactive.
 */
public final class VisibilityDrawListener implements ViewTreeObserver.OnDrawListener {
    public final View view;

    public VisibilityDrawListener(View view) {
        this.view = view;
    }

    @Override
    public final void onDraw() {
        View current = DrawerController.view;
        View view = this.view;
        // Runs on every frame, so this returns early unless this view is current and nothing has
        // been posted yet.
        if (current != view || DrawerController.visiblePosted) {
            return;
        }
        if (!view.isAttachedToWindow() || !view.isShown() || view.getWindowVisibility() != View.VISIBLE) {
            return;
        }
        PowerManager power = (PowerManager) view.getContext().getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as interactive.
        if (power != null && !power.isInteractive()) {
            return;
        }
        KeyguardManager keyguard = (KeyguardManager) view.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // on the lock screen the view only counts when it belongs to the focused activity
        if (keyguard != null && keyguard.isKeyguardLocked()) {
            Activity activity = AppVersionReporter.currentActivity;
            if (activity == null || !activity.hasWindowFocus()
                    || view.getRootView() != activity.getWindow().getDecorView().getRootView()) {
                return;
            }
        }
        DrawerController.visiblePosted = true; // post only once
        DrawerController.handler.post(new ViewCleanupTask(view, 0));
    }
}
