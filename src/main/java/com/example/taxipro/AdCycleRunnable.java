/*
 * Drives a timed ad rotation. A kind-0 runnable stamps the ad being shown and schedules a kind-1
 * runnable 15000 ms later, which moves to the next ad. Both share the activity's AdRotationState,
 * and both do nothing once isAdActive reports the slot is no longer current. The kind-1 step also
 * checks whether ads were seen in the sequence held in order, and records a full pass as one "ads"
 * usage, plus an "ad_cycles" usage when the saved driving role is TAXI.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.os.SystemClock;

public final class AdCycleRunnable implements Runnable{
    /**
     * 0 stamps an ad as shown; any other value advances the rotation.
     */
    public final int kind;
    public final AdPlaybackState owner;
    public final int slot;
    public final AdCallback data;

    public AdCycleRunnable(AdPlaybackState owner, int slot, AdCallback data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.slot = slot;
        this.data = data;
    }

    @Override
    public final void run(){
        switch (kind) {
            case 0: {
                AdPlayerActivity activity = owner.activity;
                int slot = this.slot;
                if (!AdPlayerActivity.isAdActive(activity, slot)) return;
                AdCallback data = this.data;
                int adId = data.slot;
                long elapsed = SystemClock.elapsedRealtime();
                com.google.android.gms.internal.firebase_auth_api.AdRotationState adState = activity.adState;
                adState.currentSlot = adId;
                adState.shownAt = elapsed;
                AdCycleRunnable next = new AdCycleRunnable(owner, slot, data, 1);
                activity.advanceRunnable = next;
                activity.handler.postDelayed(next, 15000L);
                break;
            }
            default: {
                AdPlayerActivity fromAdapter = owner.activity;
                if (!AdPlayerActivity.isAdActive(fromAdapter, slot)) return;
                int position = data.slot;
                long currentTime = SystemClock.elapsedRealtime();
                com.google.android.gms.internal.firebase_auth_api.AdRotationState fromPlayback = fromAdapter.adState;
                boolean isExpectedPosition = false;
                // A view counts only if order is non-empty, the ad is still the recorded current
                // slot and it stayed up for at least 15000 ms; a shownAt of -1, or a clock earlier
                // than shownAt, fails this check.
                if (((int[]) fromPlayback.order).length != 0 && position == fromPlayback.currentSlot) {
                    long lastPositionTime = fromPlayback.shownAt;
                    if (lastPositionTime >= 0 && currentTime >= lastPositionTime) {
                        isExpectedPosition = (currentTime - lastPositionTime) >= 15000L;
                    }
                }
                if (isExpectedPosition) {
                    // Clearing the stamp stops the same display from being counted twice.
                    fromPlayback.currentSlot = 0;
                    fromPlayback.shownAt = -1L;
                    int[] timestamps = (int[]) fromPlayback.order;
                    int nextIndex = fromPlayback.nextIndex;
                    // Example: with order {4,7,9}, nextIndex 1 and position 7, nextIndex moves to
                    // 2; after 9 it reaches 3, wraps to 0 and records a completed cycle.
                    if (position == timestamps[nextIndex]) {
                        fromPlayback.nextIndex = nextIndex + 1;
                        int[] adTimestamps = (int[]) fromPlayback.order;
                        if (fromPlayback.nextIndex == adTimestamps.length) {
                            fromPlayback.nextIndex = 0;
                            UsageTracker.recordUsage(fromAdapter, "ads");
                            SharedPreferences prefs = fromAdapter.getSharedPreferences("driver_prefs", 0);
                            String role = prefs.getString("driving_role", "");
                            if ("TAXI".equals(role)) {
                                UsageTracker.recordUsage(fromAdapter, "ad_cycles");
                            }
                        }
                    } else {
                        // Out of sequence: restart, counting this one if it is the first in the sequence
                        fromPlayback.nextIndex = position == ((int[]) fromPlayback.order)[0] ? 1 : 0;
                    }
                }
                // Advances whether or not the view counted, and wraps to the first ad after the
                // last one.
                fromAdapter.adIndex = (fromAdapter.adIndex + 1) % fromAdapter.ads.size();
                fromAdapter.showCurrentAd();
                break;
            }
        }
    }
}
