package com.example.taxipro;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * Keeps the camera verification card on screen: when its height is more than the screen leaves
 * below the top offset, the card is scaled down from its top centre.
 */
public final class LayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;

    public LayoutWatcher(View view) {
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        int height = view.getHeight();
        if (height <= 0) return;
        DisplayMetrics metrics = SpeedSignView.real(view.getContext());
        int free = metrics.heightPixels - SpeedSignView.getRowHeight(view.getContext())
                - DrawerController.dp(view.getContext(), 24);
        float scale = free > 0 && height > free ? free / (float) height : 1.0f;
        if (view.getScaleY() != scale) {
            view.setPivotX(view.getWidth() / 2.0f);
            view.setPivotY(0.0f);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
