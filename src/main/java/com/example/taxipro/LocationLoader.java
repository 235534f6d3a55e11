package com.example.taxipro;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Kind 7: the friends-online notice of the location service (owner = CameraOverlayController).
 * Names queued in the last two minutes are listed on a small card over other apps; the card
 * follows the queue every 5 s, goes once the queue is empty, and a tap closes it. A changed driver
 * or session resets everything.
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
        notifier.mainHandler.removeCallbacks(this);
        if (!notifier.isSessionValid()) {
            notifier.reset();
            return;
        }
        notifier.pendingQueue.removeIf(new ItemPredicate(3));
        if (notifier.pendingQueue.isEmpty()) {
            notifier.hideOverlay();
            return;
        }
        notifier.pool.clear();
        for (Object entry : notifier.pendingQueue) {
            if (notifier.pool.size() < 25) notifier.pool.add(((TimestampedEntry) entry).code);
        }
        String text = "Приятели на линия:\n" + TextUtils.join("\n", notifier.pool);
        if (notifier.overlayView == null) {
            float density = notifier.appContext.getResources().getDisplayMetrics().density;
            FrameLayout card = new FrameLayout(notifier.appContext);
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xF0101820);
            background.setCornerRadius(14f * density);
            background.setStroke(Math.round(2f * density), 0xFF4CAF50);
            card.setBackground(background);
            TextView label = new TextView(notifier.appContext);
            label.setTextColor(Color.WHITE);
            label.setTextSize(18f);
            label.setTypeface(AppFonts.primary(notifier.appContext));
            int pad = Math.round(14f * density);
            label.setPadding(pad, pad, pad, pad);
            card.addView(label);
            card.setOnClickListener(view -> {
                notifier.pendingQueue.clear();
                notifier.hideOverlay();
            });
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = Math.round(24f * density);
            notifier.windowManager = (WindowManager) notifier.appContext.getSystemService(android.content.Context.WINDOW_SERVICE);
            try {
                notifier.windowManager.addView(card, params);
            } catch (RuntimeException noOverlay) {
                // Without the overlay permission the notice is dropped.
                notifier.pendingQueue.clear();
                return;
            }
            notifier.overlayView = card;
            notifier.shownAt = SystemClock.elapsedRealtime();
        }
        ((TextView) notifier.overlayView.getChildAt(0)).setText(text);
        notifier.mainHandler.postDelayed(this, 5000L);
    }
}
