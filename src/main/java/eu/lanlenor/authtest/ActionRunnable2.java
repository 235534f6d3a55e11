/*
 * Self-rescheduling Runnable: each run refreshes once and then posts the same instance again until
 * its stop condition holds, so one object keeps a periodic loop alive.
 */
package eu.lanlenor.authtest;

import android.view.KeyEvent;

// kind 0 refreshes the activity every minute; any other kind refreshes the registration view while the disclaimer timer runs.
public final class ActionRunnable2 implements Runnable {
    public final int kind;
    public final KeyEvent.Callback target;

    public ActionRunnable2(KeyEvent.Callback screen, int kind) {
        this.kind = kind;
        this.target = screen;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                AuthTestActivity activity = (AuthTestActivity) this.target;
                if (activity.started) {
                    activity.refreshProfileCard();
                    activity.updateCountdown();
                    // Reposted on profileCard, so the loop stops on the first run after started
                    // turns false.
                    activity.profileCard.postDelayed(this, 60000L);
                    return;
                }
                return;
            default:
                RegistrationView view = (RegistrationView) this.target;
                view.updateEnabledState();
                // Polls every 200 ms only while the disclaimer step still has time left and the
                // view is attached; otherwise it stops after one final updateEnabledState.
                if (view.step == Step.DISCLAIMER && view.disclaimerRemainingMillis() > 0 && view.isAttachedToWindow()) {
                    view.postDelayed(this, 200L);
                    return;
                }
                return;
        }
    }
}
