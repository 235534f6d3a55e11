/*
 * Maps a button's kind to a signal screen: kinds 0 to 6 each go to their own screen and any other
 * kind goes to the help screen. Every launch goes through openTarget, so each click both starts
 * the target and closes the host.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

/** One shared listener class sends every signal-type button to its own screen and closes the current one. */
public final class SignalTypeClickListener implements View.OnClickListener {
    public final int kind;
    public final SignalActivity2 activity;

    public SignalTypeClickListener(SignalActivity2 host, int kind) {
        this.kind = kind;
        activity = host;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                openTarget(SignalActivity.class);
                break;
            case 1:
                openTarget(SignalClosed.class);
                break;
            case 2:
                openTarget(SignalPojar.class);
                break;
            case 3:
                openTarget(SignalRepair.class);
                break;
            case 4:
                openTarget(SignalFlood.class);
                break;
            case 5:
                openTarget(SignalHail.class);
                break;
            case 6:
                openTarget(SignalStrike.class);
                break;
            default:
                openTarget(HelpSignals.class);
                break;
        }
    }

    /**
     * Finishing the host after the launch keeps it off the back stack, so pressing back in the
     * target does not return to this chooser. CLEAR_TOP also closes any activities above an
     * existing target instance.
     */
    private void openTarget(Class<?> target) {
        Intent intent = new Intent(activity, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
