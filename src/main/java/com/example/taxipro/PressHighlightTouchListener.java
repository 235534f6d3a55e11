/*
 * Turns a touch into a hold-to-click. A press draws a reveal highlight, marks a click as pending
 * and posts longPressRunnable after 1500 ms. tryPerformClick clicks only once 1500 ms have passed
 * since pressTime; until then it reposts the runnable. reset undoes everything a press set up, and
 * every ending path calls it: release, leaving the bounds, cancel, a second finger or detaching
 * from the window.
 */
package com.example.taxipro;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public final class PressHighlightTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    public final View view;
    public ViewRevealDrawable pressHighlight;
    public HighlightDrawable pressTracker;
    public long pressTime;
    public final ActionRunnable longPressRunnable = new ActionRunnable(11, this);
    public boolean longPressPending;

    public PressHighlightTouchListener(View view) {
        this.view = view;
    }

    /**
     * Safe to call repeatedly, because each piece is released only if it is present. Clearing the
     * disallow flag hands touch interception back to the parent.
     */
    public final void reset() {
        this.longPressPending = false;
        ActionRunnable actionRunnable = this.longPressRunnable;
        View view = this.view;
        view.removeCallbacks(actionRunnable);
        ViewRevealDrawable viewRevealDrawable = this.pressHighlight;
        if (viewRevealDrawable != null) {
            viewRevealDrawable.release();
        }
        this.pressHighlight = null;
        if (this.pressTracker != null) {
            view.getOverlay().remove(this.pressTracker);
        }
        this.pressTracker = null;
        view.setPressed(false);
        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * With a press pending on a visible, enabled view, this waits out the rest of 1500 ms from
     * pressTime. For example, held for 900 ms, remaining is 600 and the runnable is reposted; at
     * 1500 ms or more it clicks. Any other case just resets.
     */
    public final void tryPerformClick() {
        if (this.longPressPending) {
            View view = this.view;
            if (view.isShown() && view.isEnabled()) {
                long uptimeMillis = SystemClock.uptimeMillis() - this.pressTime;
                long remaining = 1500 - uptimeMillis;
                if (remaining > 0) {
                    view.postDelayed(this.longPressRunnable, remaining);
                    return;
                } else {
                    // reset runs before performClick, so the press state and overlays are already
                    // cleared when the click handler runs.
                    reset();
                    view.performClick();
                    return;
                }
            }
        }
        reset();
    }

    public final boolean isInsideView(MotionEvent motionEvent) {
        return motionEvent.getX() >= 0.0f && motionEvent.getY() >= 0.0f && motionEvent.getX() < ((float) this.view.getWidth()) && motionEvent.getY() < ((float) this.view.getHeight());
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            // ACTION_DOWN. A disabled view returns false, so the rest of this gesture is not
            // delivered here.
            case 0:
                View pressedView = this.view;
                if (!pressedView.isEnabled()) {
                    return false;
                }
                reset();
                this.longPressPending = true;
                this.pressTime = SystemClock.uptimeMillis();
                // The 1500 ms passed here matches the delay posted below and the 1500 in
                // tryPerformClick; changing one without the others desynchronizes the highlight
                // from the click.
                ViewRevealDrawable viewRevealDrawable = new ViewRevealDrawable(pressedView, -16556359, 1500L, 500L);
                this.pressHighlight = viewRevealDrawable;
                pressedView.getOverlay().add(viewRevealDrawable);
                this.pressTracker = HighlightDrawable.createFor(pressedView);
                pressedView.setPressed(true);
                pressedView.postDelayed(this.longPressRunnable, 1500L);
                if (pressedView.getParent() != null) {
                    // Stops scrolling parents from taking over the gesture while the hold is in
                    // progress.
                    pressedView.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return true;
            // ACTION_UP. The reset right after tryPerformClick removes any runnable it reposted,
            // so a release before 1500 ms ends without a click.
            case 1:
                if (this.longPressPending && isInsideView(motionEvent)) {
                    tryPerformClick();
                }
                reset();
                return true;
            // ACTION_MOVE. Leaving the view's bounds cancels the press, and moving back inside
            // does not restore it.
            case 2:
                if (!isInsideView(motionEvent)) {
                    reset();
                    return true;
                }
                return true;
            // ACTION_CANCEL and ACTION_POINTER_DOWN: a cancelled gesture or a second finger aborts
            // the press.
            case 3:
            case 5:
                reset();
                return true;
            default:
                return true;
        }
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        reset();
    }
}
