package com.example.taxipro;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Kind 7: the friends-online notice of the location service (owner = CameraOverlayController).
 * One friend's badge (FriendsBadgeView) at a time over other apps, for the oldest name queued in
 * the last two minutes; a tap (RefreshClickListener) closes it and shows the next. A changed
 * driver or session resets everything.
 */
public final class LocationLoader implements Runnable {
    public final int kind;
    public final Object owner;

    public LocationLoader(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        CameraOverlayController notifier = (CameraOverlayController) owner;
        if (!notifier.isSessionValid()) {
            notifier.reset();
            return;
        }
        notifier.pendingQueue.removeIf(new ItemPredicate(3));
        // The badge on screen stays until its tap; the queue waits behind it.
        if (notifier.overlayView != null) return;
        TimestampedEntry next = (TimestampedEntry) notifier.pendingQueue.poll();
        if (next == null) return;
        DisplayMetrics dm = notifier.appContext.getResources().getDisplayMetrics();
        // The badge's artwork is 936 by 300 units; it is as wide as the screen less 24 dp.
        int width = Math.max(1, dm.widthPixels - Math.round(24f * dm.density));
        FrameLayout card = new FrameLayout(notifier.appContext);
        FriendsBadgeView badge = new FriendsBadgeView(notifier.appContext, next.code);
        badge.setOnClickListener(new RefreshClickListener(notifier, 0));
        card.addView(badge, new FrameLayout.LayoutParams(width, Math.round(width * 300f / 936f)));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = Math.round(24f * dm.density);
        notifier.windowManager = (WindowManager) notifier.appContext.getSystemService(android.content.Context.WINDOW_SERVICE);
        try {
            // hideOverlay takes the dim away with the badge.
            DimOverlayManager.addDimmedView(card, params, notifier.windowManager);
        } catch (RuntimeException noOverlay) {
            // Without the overlay permission the notice is dropped.
            notifier.pendingQueue.clear();
            return;
        }
        notifier.overlayView = card;
        notifier.shownAt = SystemClock.elapsedRealtime();
    }
}
