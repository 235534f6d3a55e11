/*
 * Runs one of two jobs for a signal alert controller, but only if the given id is still the
 * current journey. Mode 0 updates the stored count of reminders whose intervals have elapsed,
 * under a shared lock, and then ticks the controller. Any other mode resets the controller and
 * clears the saved journey.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;

public final class RouteJourneyTask implements Runnable {

    public final int mode;
    public final SignalAlertController owner;
    public final String id;

    public RouteJourneyTask(SignalAlertController owner, String id, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SignalAlertController controller = this.owner;
                String journeyId = this.id;
                if (controller.isCurrentJourney(journeyId)) {
                    Context ctx = controller.context;
                    synchronized (KeyUtils.SYNC_LOCK) {
                        // The stored id is checked again inside the lock, so a journey replaced
                        // meanwhile is not updated under the old id.
                        if (DriverJourneyUtils.loadActiveJourney(ctx) != null
                                && journeyId.equals(ctx.getSharedPreferences("route_journey", 0).getString("id", ""))) {
                            SharedPreferences.Editor editor = ctx.getSharedPreferences("route_journey", 0).edit();
                            long journeyAge = DriverJourneyUtils.getJourneyAge(ctx);
                            // Count the reminders whose interval has already passed
                            int answered = Math.max(0, ctx.getSharedPreferences("route_journey", 0).getInt("answered", 0));
                            // The count only grows here and never goes past 3, so the loop reads
                            // at most the first three intervals.
                            while (answered < 3 && journeyAge >= SessionUtils.REMINDER_INTERVALS_MS[answered]) {
                                answered++;
                            }
                            editor.putInt("answered", answered).apply();
                        }
                    }

                    // Runs whenever the journey is still current, even if the stored journey no
                    // longer matched.
                    controller.tick();
                }
                break;

            default:
                String str = this.id;
                SignalAlertController signalAlertController = this.owner;
                if (signalAlertController.isCurrentJourney(str)) {
                    signalAlertController.reset();
                    DriverJourneyUtils.clearJourney(signalAlertController.context);
                }
                break;
        }
    }

}
