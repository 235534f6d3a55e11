package com.example.taxipro;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Hold feedback for one button of a screen. A held press (1.5 s, checked by ActionRunnable kind 6)
 * either clicks the button (alertStyle: exit-like actions that must not fire on a stray tap; a short
 * tap only explains them) or shows the button's hint (the others, where a short tap clicks).
 */
public final class PressFeedbackListener implements View.OnTouchListener {
    /** Listeners attached per activity, so clear can detach them all. */
    public static final WeakHashMap<Activity, ArrayList<PressFeedbackListener>> attached = new WeakHashMap<>();

    public final Activity host;
    public final View button;
    public final boolean alertStyle;
    public final String contentDescription;
    public final Runnable longPressRunnable = new ActionRunnable(6, this);
    public boolean pressActive;
    public boolean pressMoved;
    public boolean pressCancelled;
    public long pressStartTime;

    public PressFeedbackListener(Activity host, View button, boolean alertStyle, String contentDescription) {
        this.host = host;
        this.button = button;
        this.alertStyle = alertStyle;
        this.contentDescription = contentDescription;
    }

    /** A missing view (the id is not on this screen) gets no listener. */
    public static void attach(BaseActivity activity, int viewId, boolean alertStyle, String description) {
        View view = activity.findViewById(viewId);
        if (view == null) {
            return;
        }
        PressFeedbackListener listener = new PressFeedbackListener(activity, view, alertStyle, description);
        view.setOnTouchListener(listener);
        ArrayList<PressFeedbackListener> list = attached.get(activity);
        if (list == null) {
            list = new ArrayList<>();
            attached.put(activity, list);
        }
        list.add(listener);
    }

    public static void clear(Activity activity) {
        ArrayList<PressFeedbackListener> list = attached.remove(activity);
        if (list == null) {
            return;
        }
        for (PressFeedbackListener listener : list) {
            listener.reset();
            listener.button.setOnTouchListener(null);
        }
    }

    public final boolean canStartPress() {
        return button.isEnabled() && button.isShown() && !host.isFinishing() && !host.isDestroyed();
    }

    public final void cancelHighlight() {
        button.setPressed(false);
        button.setAlpha(1f);
    }

    public final void reset() {
        pressActive = false;
        button.removeCallbacks(longPressRunnable);
        cancelHighlight();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!canStartPress()) {
                    return false;
                }
                pressActive = true;
                pressMoved = false;
                pressCancelled = false;
                pressStartTime = SystemClock.uptimeMillis();
                button.setPressed(true);
                button.setAlpha(0.7f);
                button.postDelayed(longPressRunnable, 1500L);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressActive && !pressMoved && (event.getX() < 0 || event.getY() < 0
                        || event.getX() >= button.getWidth() || event.getY() >= button.getHeight())) {
                    pressMoved = true;
                    button.removeCallbacks(longPressRunnable);
                    cancelHighlight();
                }
                return pressActive;
            case MotionEvent.ACTION_UP: {
                if (!pressActive) {
                    return false;
                }
                // pressMoved is also set once the hold has fired, so a fired hold ends here.
                boolean tap = !pressMoved && !pressCancelled
                        && SystemClock.uptimeMillis() - pressStartTime < 1500L && canStartPress();
                reset();
                if (tap) {
                    if (alertStyle) {
                        ActivityCleanup.showHint(host, button, contentDescription);
                    } else {
                        button.performClick();
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                pressCancelled = true;
                reset();
                return true;
            default:
                return pressActive;
        }
    }
}
