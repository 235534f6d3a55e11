/*
 * Runnable over a StandListActivity, where action picks the job: 0 restarts loading when the
 * region key has changed, 1 runs a one-shot activation check, 2 hides the meter, and any other
 * value shows it.
 */
package com.example.taxipro;

public final class StandListActions implements Runnable {
    public final int action;
    public final StandListActivity activity;

    public StandListActions(StandListActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        StandListActivity standListActivity;
        int action = this.action;
        switch (action) {
            case 0:
                standListActivity = this.activity;
                if (!standListActivity.resumed || standListActivity.lastRegion.equals(
                        standListActivity.buildCacheKey()
                )) return;

                // Bumping stateVersion makes callbacks from earlier requests, which compare their
                // requestId with it, drop their results.
                ++standListActivity.stateVersion;
                RequestQueueHolder.getRequestQueue(standListActivity)
                        .cancelAll(standListActivity.lock);
                standListActivity.statusSubscription = null;
                standListActivity.lastRegion = standListActivity.buildCacheKey();
                standListActivity.setStatusText(standListActivity.refreshingText());
                standListActivity.refreshVisibility();

                // Both runnables are removed before reposting, so a refresh never leaves two
                // copies queued; in delivery mode they stay stopped.
                standListActivity.mainHandler.removeCallbacks(standListActivity.refreshStateRunnable);
                standListActivity.pollHandler.removeCallbacks(standListActivity.pollRunnable);
                if (standListActivity.isDeliveryMode()) return;

                standListActivity.pollHandler.post(standListActivity.pollRunnable);
                standListActivity.mainHandler.post(standListActivity.refreshStateRunnable);
                return;

            case 1:
                standListActivity = this.activity;
                // pollScheduled is cleared first, so a second run of this action does nothing
                // until the flag is set again.
                if (!standListActivity.pollScheduled || standListActivity.isFinishing()) return;
                standListActivity.pollScheduled = false;
                TaxiUtils2.requireActivation(
                        standListActivity, new StandListActions(standListActivity, 3),
                        new ActionRunnable2(7)
                );
                return;

            case 2:
                int defaultFlags = StandListActivity.DEFAULT_FLAGS;
                standListActivity = this.activity;
                standListActivity.hideMeter();
                return;

            default:
                int flags = StandListActivity.DEFAULT_FLAGS;
                standListActivity = this.activity;
                standListActivity.showMeter();
        }
    }
}
