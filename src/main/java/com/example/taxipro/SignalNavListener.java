/*
 * Handles navigation clicks in SignalActivity. Action 0 just closes the activity. Actions 1 to 6
 * each open a specific signal screen, and any other value opens SignalActivity2. Every launch then
 * finishes the current activity.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

public final class SignalNavListener implements View.OnClickListener {
    public final SignalActivity activity;
    public final int action;

    /**
     * The action value selects the branch in onClick; values outside 0 to 6 reach the default
     * branch.
     */
    public SignalNavListener(SignalActivity signalActivity, int i) {
        this.action = i;
        this.activity = signalActivity;
    }

    @Override
    public final void onClick(View view) {
        SignalActivity signalActivity = this.activity;
        // In each launching branch, finish is called after startActivity so that the new screen
        // takes this one's place.
        switch (action) {
            case 0:
                signalActivity.finish();
                break;
            case 1:
                signalActivity.getClass();
                Intent intent = new Intent(signalActivity, SignalRadar.class);
                // Every launch uses this same flags value.
                intent.setFlags(335544320);
                signalActivity.startActivity(intent);
                signalActivity.finish();
                break;
            case 2:
                Intent intent2 = new Intent(signalActivity, SignalPtp.class);
                intent2.setFlags(335544320);
                signalActivity.startActivity(intent2);
                signalActivity.finish();
                break;
            case 3:
                Intent intent3 = new Intent(signalActivity, SignalDai.class);
                intent3.setFlags(335544320);
                signalActivity.startActivity(intent3);
                signalActivity.finish();
                break;
            case 4:
                Intent intent4 = new Intent(signalActivity, SignalPolice.class);
                intent4.setFlags(335544320);
                signalActivity.startActivity(intent4);
                signalActivity.finish();
                break;
            case 5:
                Intent intent5 = new Intent(signalActivity, SignalDanger.class);
                intent5.setFlags(335544320);
                signalActivity.startActivity(intent5);
                signalActivity.finish();
                break;
            case 6:
                Intent intent6 = new Intent(signalActivity, SignalDaiMove.class);
                intent6.setFlags(335544320);
                signalActivity.startActivity(intent6);
                signalActivity.finish();
                break;
            default:
                Intent intent7 = new Intent(signalActivity, SignalActivity2.class);
                intent7.setFlags(335544320);
                signalActivity.startActivity(intent7);
                signalActivity.finish();
                break;
        }
    }
}
