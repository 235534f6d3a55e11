/*
 * Turns a held press on a qualifying button into a hint after 1.5 s, and a shorter press into a
 * normal click. ACTION_DOWN starts tracking, records the uptime, adds the progress overlay and
 * schedules longPressRunnable. Moving outside the button or adding a second finger cancels the
 * press. ACTION_UP either fires the hint or performs the click. onTouch and tryFireLongPress share
 * state through the tracking, longPressFired and cancelled flags. reset clears those flags, the
 * pending callback and the feedback, and it runs on up, on cancel and on detach.
 */
package com.example.taxipro;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.Locale;

/** Long-press handling for an ImageButton: holding 1.5 s shows a hint, a shorter tap clicks. */
public final class LongPressTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {

    public final Activity activity;
    public final ImageButton button;
    /**
     * One stable instance, so removeCallbacks can find what postDelayed queued.
     */
    public final Runnable longPressRunnable = this::tryFireLongPress;

    public boolean tracking;
    public boolean longPressFired;
    public boolean cancelled;

    public ViewRevealDrawable progressDrawable;
    public HighlightDrawable overlay;
    public long pressStartTime;

    public LongPressTouchListener(Activity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    /**
     * Returns true when the button must not get long-press handling. A button that has not been
     * laid out yet has zero size and is excluded.
     */
    public static boolean isExcluded(ImageButton button) {
        // Buttons without a click listener are excluded
        if (!button.hasOnClickListeners() || button.getTag(R.id.tag_long_press_done) != null) return true;
        if (button.getWidth() <= 0 || button.getHeight() <= 0) return true;
        // Example: 100x105 gives about 0.95 and qualifies; 100x120 gives about 0.83 and is
        // excluded.
        float aspect = (float) button.getWidth() / (float) button.getHeight();
        // Only roughly square buttons qualify
        if (aspect < 0.90f || aspect > 1.10f) return true;

        String idName = "";
        try {
            // A button with no resource id throws here, which leaves idName as "" so only the
            // description checks apply.
            idName = button.getResources().getResourceEntryName(button.getId()).toLowerCase(Locale.ROOT);
        } catch (Exception ignored) {
        }
        String desc = "";
        if (button.getContentDescription() != null) {
            desc = button.getContentDescription().toString().trim().toLowerCase(Locale.ROOT);
        }
        // A description is required because it becomes the hint text.
        if (desc.isEmpty()) return true;

        // Exclude special UI buttons - exit, panic, back, settings, etc.
        if (idName.contains("back") || idName.contains("panic") || idName.contains("exit")
                || idName.contains("next") || idName.contains("prev")
                || idName.equals("buttonmenymore") || idName.equals("buttonsig2")
                || idName.equals("menutwosettings")) return true;
        if (desc.startsWith("назад") || desc.equals("back")) return true;
        if (desc.contains("паник") || desc.contains("panic")) return true;
        if (desc.equals("още") || desc.equals("екран 2") || desc.equals("още сигнали")
                || desc.equals("админ меню") || desc.equals("настройки")) return true;
        if (desc.contains("изход") || desc.contains("смяна на потребител")) return true;

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // An excluded or inactive button returns false and gets its normal touch handling.
                if (isButtonActive() && !isExcluded(button)) {
                    reset();
                    tracking = true;
                    pressStartTime = SystemClock.uptimeMillis();
                    overlay = HighlightDrawable.createFor(button);
                    // Blue when the tag holds a Runnable, dark green otherwise.
                    int color = button.getTag(R.id.cp_settings_navigator) instanceof Runnable ? 0xFF035EB9 : 0xFF003D20;
                    // The 1500 matches the long-press delay.
                    progressDrawable = new ViewRevealDrawable(button, color, 1500L, 500L);
                    button.getOverlay().add(progressDrawable);
                    button.setPressed(true);
                    button.postDelayed(longPressRunnable, 1500L);
                    // Stops parent containers from intercepting the gesture. reset lifts this
                    // block.
                    if (button.getParent() != null) button.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) return false;
                // Leaving the bounds cancels for the rest of the gesture; moving back inside does
                // not undo it, because cancelled stays true until reset.
                if (!isInside(event)) {
                    cancelled = true;
                    button.removeCallbacks(longPressRunnable);
                    clearFeedback();
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!tracking) return false;
                cancelled = true;
                button.removeCallbacks(longPressRunnable);
                clearFeedback();
                return true;
            case MotionEvent.ACTION_UP:
                if (!tracking) return false;
                // If the delay has already elapsed the hint fires now; a fired hint suppresses the click.
                if (!longPressFired && isInside(event)) tryFireLongPress();
                // Evaluated before reset, because reset clears the flags it reads.
                boolean perform = !longPressFired && !cancelled && isInside(event) && isButtonActive();
                reset();
                if (perform) button.performClick();
                return true;
            // A cancelled gesture never clicks.
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) return false;
                reset();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                return tracking;
            default:
                return tracking;
        }
    }

    /**
     * Also called from ACTION_UP. Example: press at 1000 ms and release at 1600 ms gives remaining
     * 900, so the hint is reposted, but the reset that follows removes it and the tap clicks.
     * Release at 2600 ms gives remaining -100, so the hint fires now.
     */
    public void tryFireLongPress() {
        if (!tracking || longPressFired || cancelled) return;
        if (!isButtonActive()) {
            reset();
            return;
        }
        long remaining = 1500L - (SystemClock.uptimeMillis() - pressStartTime);
        if (remaining > 0L) {
            button.postDelayed(longPressRunnable, remaining);
            return;
        }

        longPressFired = true;
        clearFeedback();
        String name = String.valueOf(button.getContentDescription());
        ActivityCleanup.showHint(activity, button, name);
    }

    /**
     * Uses local coordinates; the right and bottom edges count as outside.
     */
    public boolean isInside(MotionEvent event) {
        return event.getX() >= 0f && event.getY() >= 0f
                && event.getX() < button.getWidth() && event.getY() < button.getHeight();
    }

    /**
     * Rechecked at release and at fire time, so a button disabled mid-press gets neither a click
     * nor a hint.
     */
    public boolean isButtonActive() {
        return button.isEnabled() && button.isShown() && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Safe to call repeatedly, because it nulls each reference after removing it.
     */
    public void clearFeedback() {
        if (progressDrawable != null) progressDrawable.release();
        progressDrawable = null;
        if (overlay != null) button.getOverlay().remove(overlay);
        overlay = null;
        button.setPressed(false);
    }

    public void reset() {
        tracking = false;
        longPressFired = false;
        cancelled = false;
        button.removeCallbacks(longPressRunnable);
        clearFeedback();
        if (button.getParent() != null) button.getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override public void onViewAttachedToWindow(View v) {}
    /**
     * Stops a pending callback from firing after the view leaves the window.
     */
    @Override public void onViewDetachedFromWindow(View v) { reset(); }
}
