/*
 * Closes a report dialog activity when run. Action 0 first opens the signal screen with new-task
 * and clear-top flags, so an existing signal screen is brought forward with the activities above
 * it cleared; any other action only finishes.
 */
package com.example.taxipro;

import android.content.Intent;

public final class FinishActivityRunnable implements Runnable {

    public final int action;
    public final ReportDialogActivity activity;

    public FinishActivityRunnable(ReportDialogActivity activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() 
    {
        switch (action) {
            case 0:
                Intent intent = new Intent(this.activity, SignalActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(intent);
                this.activity.finish();
                return;
            default:
                this.activity.finish();
                return;
        }
    }
}
