/*
 * Click listener that sends a vote for the activity's current signal. Mode 0 sends "confirm" and
 * any other mode sends "reject", each with a RouteSessionHolder carrying the same action string.
 */
package com.example.taxipro;

import android.view.View;

public final class SignalButtonClickListener implements View.OnClickListener {

    public final int mode;
    public final SignalAlertActivity activity;

    public SignalButtonClickListener(SignalAlertActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SignalAlertActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                int i = activity.NO_STATE;

                // The vote string and the holder's action are passed the same value; the other
                // holder arguments are identical for both votes.
                ApiHelper.sendSignalVote(
                        activity.signalId,
                        "confirm",
                        new RouteSessionHolder(activity, "confirm", 14, false));
                break;
            default:
                int i2 = activity.NO_STATE;

                ApiHelper.sendSignalVote(
                        activity.signalId,
                        "reject",
                        new RouteSessionHolder(activity, "reject", 14, false));
                break;
        }
    }
}
