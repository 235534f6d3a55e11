/*
 * Serves as one click listener for many unrelated screens: the constructor stores an integer kind
 * and a target object, and onClick casts the target to the type that kind expects before acting on
 * it. Kinds 1 and 5 both run a TaskRunnable, kind 7 toggles password visibility, and any kind not
 * matched from 0 to 11 finishes a ZoneListActivity.
 */
package com.example.taxipro;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class ClickAction2 implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; the target passed with it must be of the matching type or the
     * cast there throws ClassCastException.
     */
    public final int kind;

    public final Object target;

    public ClickAction2(int route, Object place) {
        this.kind = route;
        this.target = place;
    }

    @Override
    public final void onClick(View v) {
        int i = this.kind;
        if (i == 0) {
            ((AdPlayerActivity) this.target).finish();
        } else if (i == 1) {
            ((TaskRunnable) this.target).run();
        } else if (i == 2) {
            MapController activity = (MapController) this.target;
            // Nothing happens unless the controller is active and the user is a pro user.
            if (activity.active && TaxiStandUtils.isProUser(activity.activity)) {
                if (activity.map == null || activity.style == null) {
                    Toast.makeText(activity.activity, "Картата още се зарежда. Опитай след малко.", 1).show();
                    return;
                } else {
                    activity.eventsVisible = true;
                    activity.updateMarkers();
                    // Events are refetched when none are loaded or the last load is at least
                    // 900000 ms (15 minutes) old; a load 10 minutes ago (600000 ms) keeps the
                    // current list.
                    if (activity.events.isEmpty() || System.currentTimeMillis() - activity.lastLoadTime >= 900000L) {
                        activity.requestEvents();
                        return;
                    }
                    return;
                }
            }
        } else if (i == 3) {
            // Compares by identity, so only the layout currently shown by PendingView gets hidden;
            // a click from any other layout is ignored.
            if (PendingView.shownLayout == ((LinearLayout) this.target)) {
                PendingView.hide();
            }
        } else if (i == 4) {
            SignOptionsLayout activity2 = (SignOptionsLayout) this.target;
            activity2.speedSignEnabled = !activity2.speedSignEnabled;
            // Enabling the speed sign moves a size of 4 to 1; disabling leaves the size as it is.
            if (activity2.speedSignEnabled && activity2.selectedSize == 4) {
                activity2.selectedSize = 1;
            }
            activity2.refreshViews();
        } else if (i == 5) {
            ((TaskRunnable) this.target).run();
        } else if (i == 6) {
            FriendsActivity activity3 = (FriendsActivity) this.target;
            if (!activity3.busy) {
                activity3.refresh(true);
            }
        } else if (i != 7) {
            if (i != 8) {
                if (i == 9) {
                    RegistrationDisclaimerActivity activity4 = (RegistrationDisclaimerActivity) this.target;
                    // Records acceptance (version 1 and the current time) before opening
                    // MainActivity and closing this screen.
                    activity4.getSharedPreferences("local_registration_notice", 0).edit().putInt("accepted_version", 1).putLong("accepted_at", System.currentTimeMillis()).apply();
                    Intent intent = new Intent(activity4, MainActivity.class);
                    intent.addFlags(603979776);
                    activity4.startActivity(intent);
                    activity4.finish();
                } else if (i == 10) {
                    ((SearchMenuActivity) this.target).finish();
                } else if (i == 11) {
                    Intent intent2 = new Intent("com.example.taxipro.ACTION_FAR_HIDDEN");
                    intent2.putExtra("signal_key", FlightUtils.airportIata);
                    // The broadcast carries FlightUtils.airportIata as signal_key and is sent
                    // before releaseResources runs.
                    LocalBroadcastManager.getInstance(((LocationService) this.target).getApplicationContext()).sendBroadcast(intent2);
                    FlightUtils.releaseResources();
                } else {
                    int none = ZoneListActivity.NONE;
                    ((ZoneListActivity) this.target).finish();
                }
            } else {
                MessageCallback callback = (MessageCallback) this.target;
                int none = MessagesActivity.NONE;
                callback.activity.loadInbox();
            }
        } else {
            int none = MainActivity.NONE;
            EditText passwordInput = (EditText) this.target;
            boolean masked = false;
            // A non-null transformation means the text is currently masked; the toggle reveals it
            // by clearing the method, otherwise masks it again.
            if (passwordInput.getTransformationMethod() != null) {
                masked = true;
            }
            passwordInput.setTransformationMethod(masked ? null : PasswordTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the transformation change.
            passwordInput.setSelection(passwordInput.length());
            // The new label names the action the next tap will perform.
            v.setContentDescription(masked ? "Скрий паролата" : "Покажи паролата");
        }
    }
}
