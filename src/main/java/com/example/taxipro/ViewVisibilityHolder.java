package com.example.taxipro;

import android.view.View;
import android.widget.FrameLayout;

/**
 * The dimming view laid behind an in-layout card: shown only while its card is the active
 * overlay, and taken out of the layout on reset.
 */
public final class ViewVisibilityHolder implements StateCallback {
    public final View overlay;
    public final FrameLayout parent;

    public ViewVisibilityHolder(View overlay, FrameLayout parent) {
        this.overlay = overlay;
        this.parent = parent;
    }

    @Override
    public void onStateChanged(boolean active) {
        overlay.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReset() {
        parent.removeView(overlay);
    }
}
