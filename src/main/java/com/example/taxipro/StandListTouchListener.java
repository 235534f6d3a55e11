/*
 * Turns a press on the stand list into a timed hold. On the first finger down it records the touch
 * point in the activity, marks a poll as scheduled and posts the activity's timeoutRunnable on its
 * handler: after 1 s once local taximeter access is activated, and after 2 s otherwise. Every
 * later event that breaks the hold calls stopPolling.
 */
package com.example.taxipro;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public final class StandListTouchListener implements View.OnTouchListener {
    public StandListTouchListener(StandListActivity activity, int touchSlop) {
        this.activity = activity;
        this.touchSlop = touchSlop;
    }

    // Таймерът се пуска при натискане и се спира при отпускане, отказ, втори пръст или движение над прага.
    @Override
    public final boolean onTouch(View view, MotionEvent motion) {
        final StandListActivity activity = this.activity;
        switch (motion.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activity.stopPolling();
                activity.pollScheduled = true;
                activity.downX = motion.getX();
                activity.downY = motion.getY();
                // The activation flag is read on every press, so a change takes effect on the next
                // hold.
                long delay = activity.getSharedPreferences("local_taximeter_access", Context.MODE_PRIVATE).getBoolean("activated", false) ? 1000L : 2000L;
                activity.timeoutHandler.postDelayed(activity.timeoutRunnable, delay);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = motion.getX() - activity.downX;
                float dy = motion.getY() - activity.downY;
                // Squared distances avoid a square root: with slop 8, a move of (6, 6) gives 72 >
                // 64 and cancels the hold.
                int slopSq = this.touchSlop * this.touchSlop;
                if (dx * dx + dy * dy > slopSq) {
                    activity.stopPolling();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                activity.stopPolling();
                break;
        }
        // Returning false leaves the event to the view's own handling, so the list still receives
        // it.
        return false;
    }

    public final StandListActivity activity;
    public final int touchSlop;
}
