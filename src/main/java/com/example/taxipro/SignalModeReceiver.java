/*
 * Broadcast receiver bound to a signal alert activity, acting according to kind. Kind 0 reads a
 * "mode" extra: FAR and NEAR set the distance state, CLOSE finishes the activity, and any other
 * value is ignored. Any other kind shows the "distance" extra rounded to whole metres.
 */
package com.example.taxipro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

public final class SignalModeReceiver extends BroadcastReceiver {

    public final int kind;
    public final SignalAlertActivity activity;

    public SignalModeReceiver(SignalAlertActivity signalAlertActivity, int kind) {
        this.kind = kind;
        this.activity = signalAlertActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SignalAlertActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                String stringExtra = intent.getStringExtra("mode");

                // A missing mode extra does nothing, so only the three known values have an
                // effect.
                if (stringExtra != null) {
                    if ("FAR".equals(stringExtra)) {
                        int i = activity.NO_STATE;

                        activity.setDistanceState("FAR");

                    } else if ("NEAR".equals(stringExtra)) {
                        int i2 = activity.NO_STATE;
                        activity.setDistanceState("NEAR");
                    } else if ("CLOSE".equals(stringExtra)) {
                        activity.finish();
                    }
                }
                break;

            default:
                // A default of -1 marks a missing extra, so the check below skips it along with
                // any negative distance.
                float floatExtra = intent.getFloatExtra("distance", -1.0F);

                if (floatExtra >= 0.0F) {

                    TextView distanceView = activity.distanceView;
                    // Rounds to the nearest metre; for example, 12.6 shows "13 m" and 0.4 shows "0
                    // m".
                    String round = Math.round(floatExtra) + " m";
                    distanceView.setText(round);
                }
                break;
        }
    }
}
