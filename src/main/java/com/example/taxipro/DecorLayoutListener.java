package com.example.taxipro;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the decor view's layout. Mode 0 keeps the focused text field in sight: whenever the
 * visible frame gets shorter (the soft keyboard opened) or the focus moves to another field, the
 * field is scrolled into view with a 12 dp margin above and below.
 */
public final class DecorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    public final Activity activity;
    public final Rect visibleFrame = new Rect();
    public int lastVisibleBottom;
    public View lastFocused;

    public DecorLayoutListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.getWindowVisibleDisplayFrame(visibleFrame);
        int bottom = visibleFrame.bottom;
        View focused = decor.findFocus();
        boolean shrunk = lastVisibleBottom != 0 && bottom < lastVisibleBottom;
        boolean moved = focused != lastFocused;
        lastVisibleBottom = bottom;
        lastFocused = focused;
        if (focused == null || !focused.onCheckIsTextEditor() || !(shrunk || moved)) {
            return;
        }
        int margin = Math.round(12f * activity.getResources().getDisplayMetrics().density);
        // The rectangle is relative to the field, so a negative top reaches above it.
        focused.requestRectangleOnScreen(new Rect(0, -margin, focused.getWidth(), focused.getHeight() + margin), false);
    }
}
