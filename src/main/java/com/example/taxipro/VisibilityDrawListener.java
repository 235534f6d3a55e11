package com.example.taxipro;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Posts one ViewCleanupTask once the current pending view is really visible. That means attached,
 * shown, window visible, and screen interactive.
 */
public final class VisibilityDrawListener implements ViewTreeObserver.OnDrawListener {
    public final View view;

    public VisibilityDrawListener(View view) {
        this.view = view;
    }

    @Override
    public final void onDraw() {
        View current = PendingView.currentView;
        View view = this.view;
        // Runs on every frame, so this returns early unless this view is current and nothing has
        // been posted yet.
        if (current != view || PendingView.visiblePosted) {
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
            Activity activity = ActivityTracker.currentActivity;
            if (activity == null || !activity.hasWindowFocus()
                    || view.getRootView() != ActivityTracker.currentActivity.contentView.getRootView()) {
                return;
            }
        }
        PendingView.visiblePosted = true; // post only once
        PendingView.handler.post(new ViewCleanupTask(view, 0));
    }
}
