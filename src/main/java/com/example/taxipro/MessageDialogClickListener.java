/*
 * Serves two dialog actions chosen by mode. Mode 0 only cancels the PollTimer. Any other mode
 * cancels it and opens MessagesActivity in compose mode, but only while the timer's Map activity
 * is eligible and neither finishing nor destroyed; otherwise the click does nothing.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

import app.cronet.PollTimer;

public final class MessageDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final PollTimer holder;

    public MessageDialogClickListener(PollTimer holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                PollTimer pollTimer = this.holder;
                pollTimer.cancel();
                return;
            default:
                PollTimer timer = this.holder;
                // The cast means that every mode other than 0 requires the timer's activity to be
                // a Map.
                Map activity = (Map) timer.activity;
                if (UpdateUtils.isEligible(activity) && !activity.isFinishing() && !activity.isDestroyed()) {
                    timer.cancel();
                    activity.startActivity(new Intent(activity, MessagesActivity.class).putExtra("messages_open_compose", true));
                }
                return;
        }
    }
}
