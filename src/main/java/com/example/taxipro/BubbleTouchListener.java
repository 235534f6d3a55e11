/*
 * Moves a floating bubble overlay by drag and opens a choice screen on a short tap. A press
 * records where the finger and the bubble started. A move past the touch slop turns the gesture
 * into a drag that repositions the bubble through the service's shared floatingParams and
 * windowManager. Release either clamps and saves the final position or, for a quick tap, launches
 * FloatingChoiceActivity. The dragged flag and the down fields carry state across one gesture, so
 * ACTION_DOWN must come first to reset them.
 */
package com.example.taxipro;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Iterator;


public final class BubbleTouchListener implements View.OnTouchListener {
    public final LocationService service;
    public final int touchSlop;
    public final View bubbleView;

    /**
     * Set once a move exceeds touchSlop on either axis, and kept until the next down or cancel, so
     * small jitter later in the drag still moves the bubble.
     */
    public boolean dragged;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; each move is measured from here, not
     * from the previous move event.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Bubble window position at ACTION_DOWN; the finger offset is added to these.
     */
    public int downX;
    public int downY;

    /**
     * uptimeMillis of ACTION_DOWN, used to tell a tap (250 ms or less) from a slower release.
     */
    public long downTime;

    public BubbleTouchListener(LocationService service, int touchSlop, View bubbleView) {
        this.service = service;
        this.touchSlop = touchSlop;
        this.bubbleView = bubbleView;
        this.dragged = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int actionMasked = event.getActionMasked();
        LocationService service = this.service;
        View bubbleView = this.bubbleView;
        // The codes are the MotionEvent actions: 0 down, 1 up, 2 move, 3 cancel. Any other action
        // returns false and is not consumed.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked != 3) {
                        return false;
                    }
                    // Cancel only clears the drag; nothing is saved and no tap action runs.
                    this.dragged = false;
                    return true;
                }
                float rawX = event.getRawX();
                // Offsets are truncated to int; a finger moving from raw x 100.0 to 137.6 gives i
                // = 37.
                int i = (int) (rawX - this.downRawX);

                float rawY = event.getRawY();
                int i2 = (int) (rawY - this.downRawY);
                if (!this.dragged) {
                    int iAbs = Math.abs(i);
                    int i3 = this.touchSlop;
                    // The test is strictly greater. With touchSlop 8, an offset of (5, 9) starts a
                    // drag but (8, 8) does not.
                    if (iAbs > i3 || Math.abs(i2) > i3) {
                        this.dragged = true;
                    }
                }
                if (this.dragged) {
                    int i4 = this.downX + i;
                    int i5 = i2 + this.downY;
                    LocationState temp = LocationService.currentState;
                    // The service clamps the candidate position before it is written into the
                    // shared params and applied.
                    Point point = service.clampPosition(i4, i5);
                    WindowManager.LayoutParams layoutParams = service.floatingParams;
                    layoutParams.x = point.x;
                    layoutParams.y = point.y;
                    try {
                        // Any exception from the window update is swallowed, and the event still
                        // counts as consumed.
                        service.windowManager.updateViewLayout(bubbleView, layoutParams);
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
            } else if (this.dragged) {
                WindowManager.LayoutParams layoutParams2 = service.floatingParams;
                Point point2 = service.clampPosition(layoutParams2.x, layoutParams2.y);
                WindowManager.LayoutParams layoutParams3 = service.floatingParams;
                layoutParams3.x = point2.x;
                layoutParams3.y = point2.y;
                try {
                    service.windowManager.updateViewLayout(bubbleView, layoutParams3);
                } catch (Exception e2) {
                    // the bubble may already be detached from the window
                }
                WindowManager.LayoutParams layoutParams4 = service.floatingParams;
                // Saved after the update attempt, even if updateViewLayout threw, from the clamped
                // values already in floatingParams.
                service.saveBubblePosition(layoutParams4.x, layoutParams4.y);
            } else if (SystemClock.uptimeMillis() - this.downTime <= 250) {
                // setPackage limits the broadcast to receivers in this app.
                service.sendBroadcast(new Intent("ACTION_CLOSE_ADS").setPackage(
                        service.getPackageName()));
                LocationState temp2 = LocationService.currentState;
                // Searches the running processes for this app's own; the loop stops at the first
                // name match. If that process is IMPORTANCE_FOREGROUND, the launch is skipped.
                ActivityManager activityManager = (ActivityManager) service.getSystemService("activity");
                if (activityManager != null) {
                    String packageName = service.getPackageName();
                    Iterator<ActivityManager.RunningAppProcessInfo> it = activityManager.getRunningAppProcesses().iterator();
                    while (it.hasNext()) {
                        ActivityManager.RunningAppProcessInfo info = it.next();
                        if (info.processName.equals(packageName)) {
                            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                Log.d("BUBBLE", "App already in foreground \u2013 skip launch");
                                return true;
                            }
                            break;
                        }
                    }
                }
                try {
                    Intent intent = new Intent(service, FloatingChoiceActivity.class);

                    // NEW_TASK is required to start an activity from a service context. SINGLE_TOP
                    // with CLEAR_TOP reuses an existing instance instead of stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);

                    service.startActivity(intent);
                    Log.d("BUBBLE", "App launched from bubble");

                } catch (Exception e3) {
                    Log.e("BUBBLE", "launchApp failed", e3);
                }
            }
            return true;
        }
        // Down clears the drag and snapshots the finger and bubble positions, so later moves are
        // relative to this gesture.
        this.dragged = false;
        this.downTime = SystemClock.uptimeMillis();
        this.downRawX = event.getRawX();
        this.downRawY = event.getRawY();
        WindowManager.LayoutParams layoutParams5 = service.floatingParams;
        this.downX = layoutParams5.x;
        this.downY = layoutParams5.y;
        return true;
    }
}
