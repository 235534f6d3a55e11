/*
 * Runs one deferred step, chosen by the action code, by applying the stored integer argument to
 * the stored target, which is cast to a type that depends on the code. Several cases compare the
 * argument with a generation, sequence or request number held by the target and do nothing on a
 * mismatch, so a callback posted for an older request is dropped once a newer one has started. In
 * the other cases the argument is a signal id, a slot number, a sheet position or a state value. A
 * target of the wrong type for its code fails with a ClassCastException.
 */
package com.example.taxipro;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;
import com.google.android.material.sidesheet.SideSheetBehavior;

import eu.lanlenor.authtest.AuthTestActivity;
import eu.lanlenor.authtest.PasswordRecoveryActivity;
import eu.lanlenor.authtest.SessionStore;
import eu.lanlenor.authtest.SmsRegistrationActivity;

import java.io.IOException;

import state.StateController;

public final class DeferredActionRunnable2 implements Runnable {
    public final int action;

    public final Object target;

    public final int argument;

    public DeferredActionRunnable2(Object target, int argument, int action) {
        this.action = action;
        this.target = target;
        this.argument = argument;
    }

    public final void run() {
        int kind = this.action;
        int value = this.argument;
        final var obj = this.target;
        switch (kind) {
            case 0:
                final AdPlayerActivity activity = ((AdPlaybackState) obj).activity;
                if (AdPlayerActivity.isAdActive(activity, value)) {
                    // Moves to the next ad and wraps after the last one. With 3 ads, index 2
                    // becomes (2+1)%3 = 0.
                    activity.adIndex = (activity.adIndex + 1) % activity.ads.size();
                    activity.showCurrentAd();
                    return;
                }
                return;
            case 1:
                final SignalAlertController store = (SignalAlertController) obj;
                // Only the callback for the current generation clears the fetching flag and ticks;
                // a stale one returns without effect.
                if (value == store.generation) {
                    store.fetching = false;
                    store.tick();
                    return;
                }
                return;
            case 2:
                final LocationService locationService = (LocationService) obj;
                // The pending flag is cleared only if no newer fetch has raised the sequence since
                // this runnable was created.
                if (value == locationService.fetchSequence) {
                    locationService.cameraFetchPending = false;
                    return;
                }
                return;
            case 3:
                Map.finishSignalRequest((Map) obj, value);
                return;
            case 4:
                // Here the target is the vote action string and the argument is the signal id, and
                // both are announced to local receivers through a broadcast on the application
                // context.
                final String voteAction = (String) obj;
                final boolean confirm = voteAction.equals("confirm");
                Intent intent = new Intent(ApiSecrets.appContext, menu.class);
                intent.addFlags(872415232);
                Intent intent2 = new Intent("com.example.taxipro.ACTION_SIGNAL_VOTED");
                intent2.putExtra("signal_id", value);
                intent2.putExtra("action", voteAction);
                LocalBroadcastManager.getInstance(ApiSecrets.appContext).sendBroadcast(intent2);
                return;
            case 5:
                final AdSlotsAdapter adSlotsAdapter = (AdSlotsAdapter) obj;

                try {
                    // Removing the slot may throw IOException. Success and failure both post the
                    // same UI-thread chain and differ only in the code given to StateResetTask: 1
                    // on success, 2 on failure.
                    LocalAdStore.removeSlot(adSlotsAdapter.imageCacheDir, value, new UploadRequestHandler(adSlotsAdapter));
                    
                    Runnable update = new StateResetTask(adSlotsAdapter, 1);
                    adSlotsAdapter.activity.runOnUiThread(new TaskRunnable(14, adSlotsAdapter.activity, new TaskRunnable(13, adSlotsAdapter, update)));
                } catch (IOException ignored) {
                    Runnable update2 = new StateResetTask(adSlotsAdapter, 2);
                    adSlotsAdapter.activity.runOnUiThread(new TaskRunnable(14, adSlotsAdapter.activity, new TaskRunnable(13, adSlotsAdapter, update2)));
                }
                return;
            case 6:
                final PasswordRecoveryActivity passwordRecoveryActivity = (PasswordRecoveryActivity) obj;
                // Ignored unless the argument still identifies the current recovery session.
                if (passwordRecoveryActivity.isCurrentSession(value)) {
                    passwordRecoveryActivity.clearSavedRequest();
                    passwordRecoveryActivity.auth.signOut();
                    SessionStore sessionStore = new SessionStore(passwordRecoveryActivity);
                    StoredSession savedSession = (StoredSession) sessionStore.readSession().target;
                    // A stored session is cleared only when its phone matches the recovered phone,
                    // and clearIfToken receives that session's own token.
                    if (savedSession != null && passwordRecoveryActivity.phone.equals(savedSession.phone)) {
                        sessionStore.clearIfToken(savedSession.token);
                    }
                    passwordRecoveryActivity.formView.dismissDialog();
                    // Returns to the login screen with the phone and a password_reset flag, then
                    // finishes this activity.
                    passwordRecoveryActivity.startActivity(new Intent(passwordRecoveryActivity, AuthTestActivity.class).putExtra("phone", passwordRecoveryActivity.phone).putExtra("password_reset", true).addFlags(67108864));
                    passwordRecoveryActivity.finish();
                    return;
                }
                return;
            case 7:
                int registrationState = SmsRegistrationActivity.INITIAL_STATE;
                final SmsRegistrationActivity smsRegistrationActivity = (SmsRegistrationActivity) obj;
                // Only the current registration request completes. The completed flag is set
                // before the dialog closes and the auth screen opens with profile_changed.
                if (smsRegistrationActivity.isCurrentRequest(value)) {
                    smsRegistrationActivity.registrationCompleted = true;
                    smsRegistrationActivity.registrationView.dismissDialog();
                    smsRegistrationActivity.startActivity(new Intent(smsRegistrationActivity, AuthTestActivity.class).putExtra("profile_changed", true).addFlags(67108864));
                    smsRegistrationActivity.finish();
                    return;
                }
                return;
            case 8:
                SideSheetBehavior behavior = (SideSheetBehavior) obj;
                View view = (View) behavior.viewRef.get();
                // If the sheet's view reference is empty, the settle request is skipped; otherwise
                // the view settles toward the argument value.
                if (view != null) {
                    behavior.startSettling(view, value, false);
                    return;
                }
                return;
            default:
                ((StateController) obj).applyState(value);
                return;
        }
    }
}
