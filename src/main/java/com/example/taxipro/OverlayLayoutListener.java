package com.example.taxipro;

import android.view.View;

/**
 * Mode 0 and the default mode handle panic activate and stop borders the same way, differing only
 * in colour and finish action. Mode 1 forwards to `layoutOverlay`.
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
                // Runs only when the size changed and is non-empty. Moves and collapses to zero do
                // not restart the reveal.
                if ((right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                        && right > left && bottom > top) {
                    // Releases the previous drawable before replacing it.
                    if (act.revealDrawable != null) act.revealDrawable.release();
                    View border = act.binding.borderView;
                    ActionListener removeAction = new ActionListener(10, act);
                    ViewRevealDrawable drawable = new ViewRevealDrawable(border, -16305067, 1L, 0L);
                    drawable.onFinish = removeAction;
                    drawable.reversed = true;
                    border.getOverlay().add(drawable);
                    act.revealDrawable = drawable;
                }
                break;
            }
            case 1: {
                ((PanicOverlay) owner).layoutOverlay();
                break;
            }
            default: {
                PanicStopActivity svc = (PanicStopActivity) owner;
                if ((right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                        && right > left && bottom > top) {
                    if (svc.revealDrawable != null) svc.revealDrawable.release();
                    View border = svc.binding.borderView;
                    ActionListener action = new ActionListener(12, svc);
                    ViewRevealDrawable drawable = new ViewRevealDrawable(border, -14448694, 1L, 0L);
                    drawable.onFinish = action;
                    drawable.reversed = true;
                    border.getOverlay().add(drawable);
                    svc.revealDrawable = drawable;
                }
                break;
            }
        }
    }
}
