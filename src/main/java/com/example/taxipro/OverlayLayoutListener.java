/*
 * Layout-change listener whose mode picks the owner it acts for, and each mode casts the owner to
 * that screen's type. The panic modes rebuild a reveal drawable on the action button's overlay
 * whenever the view's size changes. The ad mode resizes the meter overlay to fit the new size.
 */
package com.example.taxipro;

import android.view.View;

/**
 * Mode 0 and the default mode handle panic activate and stop borders the same way, differing only
 * in colour and finish action. Mode 1 forwards to `layoutOverlay`. Mode 2 sizes the ad player's
 * meter overlay.
 */
public final class OverlayLayoutListener implements View.OnLayoutChangeListener {

    public final int mode;

    public final Object owner;

    public OverlayLayoutListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (mode) {
            case 0: {

                PanicActivateActivity act = (PanicActivateActivity) owner;
                // Only a real size change to a non-empty box rebuilds the drawable. A move that
                // keeps the size, or a zero width or height, leaves the current drawable alone.
                if ((right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                        && right > left && bottom > top) {
                    // The old drawable is released before the new one is added and stored, so the
                    // owner holds one at a time.
                    if (act.revealDrawable != null) act.revealDrawable.release();
                    View border = act.binding.actionButton;
                    ActionListener removeAction = new ActionListener(10, act);
                    ViewRevealDrawable drawable = new ViewRevealDrawable(border, -16305067, 1L, 0L);
                    drawable.state = removeAction;
                    drawable.reversed = true;
                    border.getOverlay().add(drawable);
                    act.revealDrawable = drawable;
                }
                break;
            }
            // Runs on every layout change, with no size check.
            case 1: {
                ((PanicOverlay) owner).layoutOverlay();
                break;
            }
            case 2: {
                // The ad player's meter sits in the bottom-right corner, 12% of the shorter side
                // high and as wide as its value needs.
                AdPlayerActivity player = (AdPlayerActivity) owner;
                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) break;
                // For example, a 1080 by 1920 view gives 1080 × 0.12 = 129.6, which rounds to a
                // height of 130 px and margins of 130 / 4 = 32. The max keeps the height at least
                // 1 for tiny views.
                int height = Math.max(1, Math.round(Math.min(right - left, bottom - top) * 0.12f));
                android.widget.FrameLayout.LayoutParams params =
                        (android.widget.FrameLayout.LayoutParams) player.overlayView.getLayoutParams();
                params.height = height;
                // The width comes from the overlay view itself, given the height.
                params.width = player.overlayView.computeWidth(height);
                params.rightMargin = height / 4;
                params.bottomMargin = height / 4;
                player.overlayView.setLayoutParams(params);
                break;
            }
            default: {
                PanicStopActivity svc = (PanicStopActivity) owner;
                if ((right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                        && right > left && bottom > top) {
                    // Same steps as mode 0, but with its own colour and ActionListener kind 12 in
                    // place of 10.
                    if (svc.revealDrawable != null) svc.revealDrawable.release();
                    View border = svc.binding.actionButton;
                    ActionListener action = new ActionListener(12, svc);
                    ViewRevealDrawable drawable = new ViewRevealDrawable(border, -14448694, 1L, 0L);
                    drawable.state = action;
                    drawable.reversed = true;
                    border.getOverlay().add(drawable);
                    svc.revealDrawable = drawable;
                }
                break;
            }
        }
    }
}
