/*
 * Adds a hold-to-activate press effect to image buttons of a BaseActivity. enablePressFeedback
 * sets the button's content description and, for alert-style buttons, creates a helper, files it
 * under its host in the static listenersByHost map and installs it as the button's touch and
 * attach-state listener. On touch down the helper shows a reveal ripple and a highlight overlay
 * and posts longPressRunnable for 1500 ms. Moving out, a second finger, a cancel or a detach tears
 * that down through cancelPress or cancelHighlight. A host's helpers stay in the map and stay
 * hooked to their buttons until releaseHost is called for that host.
 */
package com.example.taxipro;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ActivityMenuHelper implements View.OnTouchListener, View.OnAttachStateChangeListener {
    /**
     * Static map from a host activity to a raw List of its helpers. Entries are only removed by
     * releaseHost, so until then the map keeps the host, its helpers and their buttons reachable.
     */
    public static final HashMap listenersByHost = new HashMap<>();
    public final BaseActivity host;
    public final ImageButton button;
    public final boolean alertStyle;
    public final String contentDescription;
    /**
     * Posted on touch down, removed by every cancel path, and also run directly on an up inside
     * the button.
     */
    public final ActionRunnable longPressRunnable = new ActionRunnable(6, this);
    /**
     * Set on touch down and cleared by cancelPress; while false, every event except a new down is
     * ignored.
     */
    public boolean pressActive;
    public boolean pressMoved;
    /**
     * Set when the finger leaves the button or a second pointer lands; it blocks the click on
     * release.
     */
    public boolean pressCancelled;
    public long pressStartTime;
    public ViewRevealDrawable highlightRipple;
    public HighlightDrawable highlightOverlay;

    public ActivityMenuHelper(BaseActivity host, ImageButton button, boolean alertStyle, String contentDescription) {
        this.host = host;
        this.button = button;
        this.alertStyle = alertStyle;
        this.contentDescription = contentDescription;
    }

    public static void enablePressFeedback(BaseActivity host, int buttonId, boolean alertStyle, String contentDescription) {
        View view = host.findViewById(buttonId);
        // Only image buttons that already have a click listener are changed; other views keep
        // their content description.
        if (!(view instanceof ImageButton) || !view.hasOnClickListeners()) {
            return;
        }
        view.setContentDescription(contentDescription);
        // Non-alert buttons get only the description and keep their normal click handling.
        if (!alertStyle) {
            return;
        }
        view.setTag(2131296894, Boolean.TRUE);
        ActivityMenuHelper helper = new ActivityMenuHelper(host, (ImageButton) view, alertStyle, contentDescription);
        HashMap byHost = listenersByHost;
        // The list is created for the host's first button. Calling again for the same button adds
        // a second helper, which replaces the touch listener, while both helpers stay registered
        // as attach listeners.
        if (!byHost.containsKey(host)) {
            byHost.put(host, new ArrayList());
        }
        ((List) byHost.get(host)).add(helper);
        view.setContentDescription(contentDescription);
        view.setOnTouchListener(helper);
        view.addOnAttachStateChangeListener(helper);
    }

    public static void releaseHost(Activity host) {
        // The entry is removed before the loop, so a second call for the same host finds null and
        // returns.
        List helpers = (List) listenersByHost.remove(host);
        if (helpers == null) {
            return;
        }
        for (Object helperObj : helpers) {
            ActivityMenuHelper helper = (ActivityMenuHelper) helperObj;
            // Cancelling before unhooking removes the pending runnable and the overlays, so none
            // of them outlives the host.
            helper.cancelPress();
            ((View) helper.button).setOnTouchListener(null);
            ((View) helper.button).removeOnAttachStateChangeListener(helper);
        }
    }

    public final boolean canStartPress() {
        // Checked on touch down and again on release, so a button disabled or hidden mid-press
        // gets no click.
        return this.button.isEnabled() && this.button.isShown() && !this.host.isFinishing() && !this.host.isDestroyed();
    }

    public final boolean isInsideButton(MotionEvent event) {
        // Coordinates are view-local and the right and bottom edges are exclusive: for a width of
        // 100, x = 99.9 is inside and x = 100 is not.
        return event.getX() >= 0.0f && event.getY() >= 0.0f && event.getX() < (float) this.button.getWidth() && event.getY() < (float) this.button.getHeight();
    }

    public final void cancelPress() {
        this.pressActive = false;
        this.button.removeCallbacks(this.longPressRunnable);
        cancelHighlight();
        // Lets the parent intercept touches again after the press ends.
        if (this.button.getParent() != null) {
            this.button.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Releases the ripple, removes the highlight from the button's overlay and clears the pressed
     * state; this is safe to repeat because each field is nulled.
     */
    public final void cancelHighlight() {
        if (this.highlightRipple != null) {
            this.highlightRipple.release();
        }
        this.highlightRipple = null;
        if (this.highlightOverlay != null) {
            this.button.getOverlay().remove(this.highlightOverlay);
        }
        this.highlightOverlay = null;
        this.button.setPressed(false);
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final boolean onTouch(View touchedView, MotionEvent event) {
        int action = event.getActionMasked();
        // Action 0 is ACTION_DOWN.
        if (action == 0) {
            if (!canStartPress()) {
                return false;
            }
            // Clears any leftover press before starting the new one.
            cancelPress();
            this.pressActive = true;
            this.pressMoved = false;
            this.pressCancelled = false;
            this.pressStartTime = SystemClock.uptimeMillis();
            // The ripple colour depends on alertStyle, and its 1500L argument equals the
            // long-press delay below.
            int color = this.alertStyle ? -11402240 : -16761568;
            this.highlightRipple = new ViewRevealDrawable(this.button, color, 1500L, 500L);
            this.button.getOverlay().add(this.highlightRipple);
            this.highlightOverlay = HighlightDrawable.createFor(this.button);
            this.button.setPressed(true);
            this.button.postDelayed(this.longPressRunnable, 1500L);
            if (this.button.getParent() != null) {
                // Stops scrolling parents from taking over the gesture while the button is held.
                this.button.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        if (!this.pressActive) {
            return false;
        }
        // Action 3 is ACTION_CANCEL, which ends the press completely.
        if (action == 3) {
            cancelPress();
            return true;
        }
        // ACTION_POINTER_DOWN (5), or ACTION_MOVE (2) outside the bounds, drops the visuals and
        // the timer. pressActive stays true, so the rest of the gesture is still consumed until
        // the up.
        if (action == 5 || (action == 2 && !this.isInsideButton(event))) {
            this.pressCancelled = true;
            this.button.removeCallbacks(this.longPressRunnable);
            this.cancelHighlight();
            return true;
        }
        // On ACTION_UP inside the bounds, longPressRunnable runs directly instead of waiting for
        // the timer.
        if (action == 1) {
            if (this.isInsideButton(event)) {
                this.longPressRunnable.run();
            }
            // The click decision is made before cancelPress. It needs the non-alert style, no
            // cancel, a release inside the button, and a button that is still enabled and shown.
            boolean shouldClick = !this.alertStyle && !this.pressMoved && !this.pressCancelled && this.isInsideButton(event) && this.canStartPress();
            this.cancelPress();
            if (shouldClick) {
                this.button.performClick();
            }
            return true;
        }
        return true;
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // A detach mid-press removes the pending runnable, so it cannot fire against a detached
        // view.
        this.cancelPress();
    }
}
