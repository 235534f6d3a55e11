/*
 * Runs one activity action chosen by an int: 0 recreates the TaximeterActivity, while 1 and every
 * other value finish it.
 */
package com.example.taxipro;

import android.app.Activity;

public final class ActivityActionTask implements Runnable {
    public final int action;
    public final TaximeterActivity activity;

    public ActivityActionTask(TaximeterActivity taximeterActivity, int i) {
        this.action = i;
        this.activity = taximeterActivity;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        switch (this.action) {
            case 0:
                int i = TaximeterActivity.DEFAULT_MODE;
                activity.recreate();
                return;
            case 1:
                i = TaximeterActivity.DEFAULT_MODE;
                activity.finish();
                return;
            default:
                activity.finish();
                return;
        }
    }
}
