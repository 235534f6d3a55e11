/*
 * Click handler for a slot row in AdSlotsAdapter. Action 0 asks the activity to begin capture for
 * the slot, and any other action handles loading or upload. For slots up to 4, a failed pair check
 * starts one background load when none has run and the account is valid. From slot 5 on, the
 * current state and city are submitted unless ensurePairValid returns true.
 */
package com.example.taxipro;

import android.view.View;

public final class AdSlotClickListener implements View.OnClickListener {
    public final AdSlotsAdapter host;
    public final int slot;

    public final int action;

    public AdSlotClickListener(AdSlotsAdapter host, int slot, int action) {
        this.action = action;
        this.host = host;
        this.slot = slot;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                AdSlotsActivity activity = host.activity;
                int position = slot;
                // Slots from 6 on need a selected city.
                if (position <= 4) activity.beginCapture(position);
                else if (position == 5) activity.beginCapture(position);
                else if (position >= 6 && (activity.city == null || activity.city.isEmpty())) return;
                else activity.beginCapture(position);
                break;
            default:
                AdSlotsAdapter host1 = host;
                AdSlotsActivity activity1 = host1.activity;
                int position1 = slot;
                if (position1 <= 4) {
                    if (!activity1.ensurePairValid()) {
                        if (!host1.loaded && host1.isAccountValid(host1.driverId, host1.sessionToken)) {
                            // loaded is set before the task is queued, so further taps skip the
                            // load while this one is pending.
                            host1.loaded = true;
                            AdSlotsAdapter.ioExecutor.execute(new DeferredActionRunnable2(host1, position1, 5));
                        }
                    }
                    break;
                }
                // State and city are read before the pair check and passed to the upload.
                String state = activity1.state;
                String city = activity1.city;
                if (activity1.ensurePairValid()) return;
                // The last four upload arguments are passed as null.
                host1.submitUpload(position1, state, city, null, null, null, null);
                break;
        }


    }

}
