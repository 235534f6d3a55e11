/*
 * Runnable driving two self-rescheduling loops for StandListActivity, chosen by mode. Mode 0 polls
 * the stand list every 5 seconds on mainHandler. It resets tracking state when the driver id,
 * session token or cache key changes, shows a waiting text without a location, and otherwise sends
 * one tagged request when no subscription is pending. Any other mode refreshes the header on
 * pollHandler at each minute boundary. Each loop ends by returning before it posts again: mode 0
 * when the activity is not resumed or is in delivery mode, the other when it is in delivery mode.
 */
package com.example.taxipro;

import java.util.Objects;

public final class StandListRefresher implements Runnable {

    public final int mode;

    public final StandListActivity activity;

    public StandListRefresher(StandListActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Returning here skips the postDelayed at the end, which stops the polling loop
                // until something posts it again.
                if (!activity.resumed || activity.isDeliveryMode()) return;
                String freshState = TaxiUtils2.getDriverId(activity);
                String freshCity = ApiSecrets.token;
                // A change of driver id, session token or cache key bumps stateVersion and cancels
                // requests tagged lock. It also clears the subscription, so a fresh request
                // is sent below.
                if (!Objects.equals(activity.lastState, freshState)
                    || !Objects.equals(activity.lastCity, freshCity)
                    || !activity.lastRegion.equals(activity.buildCacheKey())) {
                    activity.stateVersion++;
                    RequestQueueHolder.getRequestQueue(activity).cancelAll(activity.lock);
                    activity.statusSubscription = null;
                    activity.setStatusText(activity.refreshingText());
                    activity.lastState = freshState;
                    activity.lastCity = freshCity;
                    activity.lastRegion = activity.buildCacheKey();
                }
                // Runs after the change check, so a state reset and a missing location can both
                // happen on the same tick.
                LocationState location = LocationService.getActiveCandidate(activity);
                if (location == null) {
                    // Bumping the version and dropping the subscription means the next tick with a
                    // location sends a new request.
                    activity.stateVersion++;
                    if (activity.statusSubscription != null) activity.statusSubscription.cancel();
                    activity.statusSubscription = null;
                    activity.setStatusText(LocaleHelper.isEnglish(activity)
                            ? "Waiting for GPS"
                            : "\u0418\u0437\u0447\u0430\u043a\u0432\u0430\u043d\u0435 \u043d\u0430 GPS");
                } else if (activity.statusSubscription == null) {
                    final String requestRegion = activity.buildCacheKey();
                    // Pre-increment, so both callbacks carry the new stateVersion; any later bump
                    // makes it differ from what they hold.
                    final int version = ++activity.stateVersion;
                    activity.statusSubscription = LocationService.buildApiRequest(
                            activity,
                            location,
                            "zones_stand_list.php",
                            null,
                            new StandListCallback(activity, version, location, requestRegion),
                            new StandListCallback(activity, version, location, requestRegion)
                    );
                    // The lock tag is what cancelAll uses on a state change, which drops this
                    // request.
                    activity.statusSubscription.setTag(activity.lock);
                    RequestQueueHolder.getRequestQueue(activity).add(activity.statusSubscription);
                }
                // Reposted on every tick that gets this far, whether or not a request was sent.
                activity.mainHandler.postDelayed(this, 5000L);
                return;
            }
            default: {
                // In delivery mode the header is not refreshed and the minute loop is not
                // reposted.
                if (!activity.isDeliveryMode()) {
                    activity.updateHeader();
                    // Run again at the start of the next minute
                    activity.pollHandler.postDelayed(this, 60000L - System.currentTimeMillis() % 60000L);
                }
                return;
            }
        }
    }
}
