/*
 * Runs one of two deferred jobs chosen by kind, reading its untyped fields with a different cast
 * for each job. Kind 0 checks that a phone and token pair is still authorized. It then hands a
 * non-empty item list to UiHelpers and opens the ad player from the stand list activity. Any other
 * kind saves a local ad from two image URIs and then posts the outcome to the main thread.
 */
package com.example.taxipro;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class DeferredAction implements Runnable {

    /**
     * Chooses the job and so decides which concrete types the other fields must hold; a wrong
     * combination fails with ClassCastException in run().
     */
    public final int kind;
    public final Object owner;
    public final Object first;
    public final Comparable second;
    public final Object holder;
    public final Object payload;

    public DeferredAction(Object owner, Object first, Comparable second, Object holder, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.holder = holder;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DriverServiceHelper driverServiceHelper = (DriverServiceHelper) this.owner;
                String phone = (String) this.first;
                String token = (String) this.second;
                if (driverServiceHelper.isAuthorized(phone, token)) {
                    ActionListener actionListener = (ActionListener) this.holder;
                    StandListActivity activity = (StandListActivity) actionListener.target;
                    // Cleared whenever the authorization check passes, even if the activity is
                    // already finishing, so the swipe flag does not stay set.
                    activity.swiping = false;

                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        ArrayList arrayList = (ArrayList) this.payload;
                        // An empty result leaves the shared items and the screen unchanged.
                        if (!arrayList.isEmpty()) {
                            ArrayList previousItems = UiHelpers.items;
                            if (previousItems != null) {
                                previousItems.clear();
                            }
                            // The new list replaces the shared static one before AdPlayerActivity
                            // starts, so the next screen can read it from there.
                            UiHelpers.items = arrayList;

                            activity.startActivity(new Intent(activity, AdPlayerActivity.class));
                        }
                    }
                }
                break;

            default:
                SignalLocator request = (SignalLocator) this.first;
                Uri frontUri = (Uri) this.second;
                Uri backUri = (Uri) this.holder;
                AdSlotsAdapter adapter = (AdSlotsAdapter) this.owner;
                // Starts as the failure text and is set to null only when the save returns without
                // throwing, so the posted runnable gets null on success and the message on any
                // exception.
                String message = "Рекламата не беше запазена.";

                try {
                    LocalAdStore.saveLocalAd(
                            adapter.imageCacheDir,
                            request.generation,
                            new FileExportTarget(adapter, frontUri, 0),
                            new FileExportTarget(adapter, backUri, 1),
                            new AppCallbacks(adapter,request));
                    message = null;
                } catch (Exception ignored) {
                }

                // The save runs on the current thread and its outcome is posted to the main
                // looper, so the follow-up can safely touch UI.
                new Handler(Looper.getMainLooper()).post(
                        new androidx.emoji2.text.k_2( adapter,message,
                                (CallbackTask) this.payload,9));
        }
    }
}
