/*
 * Counts down on a dialog's button, re-posting itself on the handler about once a second. At the
 * deadline it turns the button into an enabled confirm button, and it stops as soon as the dialog
 * is no longer showing.
 */
package com.example.taxipro;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.Button;

public final class CountdownTicker implements Runnable {
    public final Button button;
    /**
     * Uptime deadline in milliseconds; it must be set before the first post.
     */
    public long deadline;
    public final AlertDialogView dialog;
    public final Handler handler;
    public final menu menu;

    public CountdownTicker(Handler handler, AlertDialogView alertDialogView, Button button, menu menuVar) {
        this.handler = handler;
        this.dialog = alertDialogView;
        this.button = button;
        this.menu = menuVar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (!this.dialog.isShowing()) {
            return;
        }
        long uptimeMillis = this.deadline - SystemClock.uptimeMillis();
        Button button = this.button;
        if (uptimeMillis <= 0) {
            button.setText("РАЗБРАХ");
            button.setBackground(ButtonHoldTutorial2.createTutorialBackground(this.menu, true));
            button.setEnabled(true);
            return;
        }
        // Rounds up to whole seconds: 1500 ms left shows 2, and 1000 ms shows 1.
        button.setText(String.valueOf((uptimeMillis + 999) / 1000));
        // Waiting at most the time left makes the last tick land on the deadline.
        this.handler.postDelayed(this, Math.min(1000L, uptimeMillis));
    }
}
