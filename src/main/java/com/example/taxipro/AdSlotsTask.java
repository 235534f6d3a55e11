/*
 * Runnable posted by the ad slots screen, where ids 0 and 1 close the activity and any other id
 * may start a background adapter job. That job goes on the adapter's shared I/O executor together
 * with an id-0 task that finishes the activity, but only after a chain of activity and adapter
 * state checks passes.
 */
package com.example.taxipro;

public final class AdSlotsTask implements Runnable {
    public final int action;
    public final AdSlotsActivity activity;

    public AdSlotsTask(AdSlotsActivity adSlotsActivity, int action) {
        this.action = action;
        this.activity = adSlotsActivity;
    }

    @Override
    public final void run() {
        AdSlotsActivity adSlotsActivity = this.activity;
        switch (this.action) {
            case 0:
                adSlotsActivity.finish();
                return;
            case 1:
                adSlotsActivity.finish();
                return;
            default:
                // Nothing is queued when ensurePairValid returns true or a slot is still pending.
                if (adSlotsActivity.ensurePairValid() || adSlotsActivity.pendingSlot != null) {
                    return;
                }
                AdSlotsAdapter adSlotsAdapter = adSlotsActivity.slotAdapter;
                AdSlotsTask finishTask = new AdSlotsTask(adSlotsActivity, 0);
                // The job is queued only when the account check passes and the uploadInProgress,
                // loaded and paused flags are all false; otherwise this run does nothing.
                if (adSlotsAdapter.isAccountValid(adSlotsAdapter.driverId, adSlotsAdapter.sessionToken) && !adSlotsAdapter.uploadInProgress && !adSlotsAdapter.loaded && !adSlotsAdapter.paused) {
                    AdSlotsAdapter.ioExecutor.execute(new TaskRunnable(15, adSlotsAdapter, finishTask));
                }
                return;
        }
    }
}
