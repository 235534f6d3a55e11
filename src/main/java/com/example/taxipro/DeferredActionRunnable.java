/*
 * Packs several deferred actions into one Runnable whose run() picks a branch by taskType. Type 0
 * applies a fetched fixed-camera list to LocationService. Type 1 reports a price-list error, type
 * 2 launches an activity for a result, and type 3 moves password recovery to the new-password
 * step. Any other value, including the 4 set by the SMS registration constructor, updates the
 * driver profile and stores the new session. Target, payload and extra are plain objects cast per
 * branch, so the constructor arguments must match the chosen type or run() throws
 * ClassCastException. Most branches first compare requestId with the target's current request and
 * drop stale results.
 */
package com.example.taxipro;

import android.content.ContextWrapper;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import eu.lanlenor.authtest.AuthStrings;
import eu.lanlenor.authtest.PasswordRecoveryActivity;
import eu.lanlenor.authtest.ReminderManager;
import eu.lanlenor.authtest.SessionStore;
import eu.lanlenor.authtest.SmsRegistrationActivity;
import eu.lanlenor.authtest.StatusTask;
import eu.lanlenor.authtest.Step;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

/** Runnable that performs one of several deferred actions, selected by its task type. */
public final class DeferredActionRunnable implements Runnable {
    public final int taskType;
    public final ContextWrapper target;
    public final int requestId;
    public final Object payload;
    public final Object extra;

    /**
     * General constructor: the caller picks taskType, and target, payload and extra must have the
     * types that branch casts them to.
     */
    public DeferredActionRunnable(ContextWrapper target, int requestId, Object payload, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.requestId = requestId;
        this.payload = payload;
        this.extra = extra;
    }

    /**
     * Fixes taskType to 2, so run() forwards these arguments to launchForResultWithOptions.
     */
    public DeferredActionRunnable(BaseActivity target, Intent payload, int requestId, Bundle extra) {
        this.taskType = 2;
        this.target = target;
        this.payload = payload;
        this.requestId = requestId;
        this.extra = extra;
    }

    /**
     * Fixes taskType to 4, which run() handles in its default branch.
     */
    public DeferredActionRunnable(SmsRegistrationActivity target, JSONObject payload, String extra, int requestId) {
        this.taskType = 4;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
        this.requestId = requestId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (taskType) {
            case 0: {
        LocationService service = (LocationService) target;
        int fetchId = requestId;
        RouteSessionHolder task = (RouteSessionHolder) payload;
        ArrayList<FixedCamera> cameras = (ArrayList<FixedCamera>) extra;
        // The result is dropped if the service is shutting down, a newer fetch has advanced
        // fetchSequence past this one, or the task's session check fails.
        if (service.shuttingDown || fetchId != service.fetchSequence || !task.checkSession()) return;

        // The list is cleared and refilled under its own monitor, so code that locks the same list
        // never sees it half filled.
        synchronized (service.fixedCameras) {
            service.fixedCameras.clear();
            service.fixedCameras.addAll(cameras);
        }

        if (service.floatingBubble != null && !service.floatingBubble.closed) {
            // The bubble gets its own copy rather than the list the service holds.
            service.floatingBubble.nearbyCameras = new ArrayList<>(cameras);
            if (service.floatingBubble.isSpeedSignEnabled()) {
                if (service.floatingBubble.lastLocation != null) {
                    //noinspection NewApi
                    if (SystemClock.elapsedRealtimeNanos() - service.floatingBubble.lastLocation.getElapsedRealtimeNanos() > 20_000_000_000L) {
                        service.floatingBubble.reset();
                    } else {
                        service.floatingBubble.updateAlert();
                    }
                }
            } else {
                service.floatingBubble.reset();
            }
        }

        if (service.activeCameraId != null) {
            // Only the first camera whose id equals the active one is examined; if none matches,
            // the active camera is left as it is.
            for (FixedCamera camera : cameras) {
                if (camera.getId() == service.activeCameraId) {
                    // A change in the camera's verification requirement, relative to the drawer's
                    // current mode, clears the active camera instead of updating it.
                    if (DrawerController.verifying != camera.needsVerification()) {
                        service.clearActiveCamera();
                    } else {
                        int activeId = camera.getId();
                        int curLimit = camera.getSpeedLimit();
                        // Limits are pushed only when the drawer is showing this same camera. The
                        // banner is redrawn with its current speed only when its limit actually
                        // changed.
                        if (DrawerController.view != null && DrawerController.cameraId == activeId) {
                            DrawerController.speedLimit = curLimit;
                            if (DrawerController.banner != null && DrawerController.banner.limitKm != curLimit) {
                                DrawerController.banner.limitKm = curLimit;
                                DrawerController.banner.setSpeed(DrawerController.banner.speed);
                            }
                            DrawerController.warning.baseline = curLimit;
                        }
                    }
                    break;
                }
            }
        }

        Location location = service.lastLocation;
        // The new list is checked at once against the last known location, without waiting for the
        // next fix.
        if (location != null) service.checkFixedCameras(location);
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("com.example.taxipro.FIXED_CAMERAS_UPDATED"));
        return;
            }
            case 1: {
        PriceListActivity priceList = (PriceListActivity) target;
        if (priceList.isFinishing() || priceList.isDestroyed()
                || requestId != priceList.requestId) return;

        RouteRequester request = (RouteRequester) payload;
        // The request must still be the pending one and carry the current token, so a reply that
        // arrives after a newer request or a logout is ignored.
        if (request != priceList.pendingRequest
                || !Objects.equals(request.authToken, ApiSecrets.token)) return;

        // Clearing the pending request first makes any later callback for the same request fail
        // the check above.
        priceList.pendingRequest = null;
        priceList.showResult(PriceListActivity.toErrorResult((Exception) extra));
        return;
            }
            case 2:
        BaseActivity.launchForResultWithOptions(
                (BaseActivity) target,
                (Intent) payload,
                requestId,
                (Bundle) extra
        );
        return;
            case 3: {
        PasswordRecoveryActivity activity = (PasswordRecoveryActivity) target;
        String password = (String) payload;
        JSONObject body = (JSONObject) extra;
        int requestId = this.requestId;
        if (!activity.isCurrentSession(requestId)) return;
        activity.newPassword     = password;
        activity.formView.resetForm();
        // When the server omits "password_numeric_only", the form defaults to numeric-only
        // passwords.
        activity.formView.setPasswordNumericOnly(
                body.optBoolean(
                        "password_numeric_only",
                        true
                )
        );
        activity.formView.setStep(Step.PASSWORD);
        // Turning off auto-verification and the busy state hands the form back to the user for the
        // password step.
        activity.autoVerifying    = false;
        activity.setBusy(false);
        activity.formView.showError(
                "Въведете новата парола два пъти и натиснете ЗАПАМЕТИ.",
                false
        );
        return;
            }
            default: {
        JSONObject body = (JSONObject) payload;
        String localPhone = (String) extra;
        int requestId = this.requestId;
        SmsRegistrationActivity activity = (SmsRegistrationActivity) target;
        try {
            if (!activity.matchesUser(activity.registeredUser)) {
                // Throwing sends a session mismatch through the same catch path as network errors,
                // so one StatusTask reports every failure.
                throw new IOException("Сесията е променена. Влез отново.");
            }

            JSONObject resp = AuthStrings.postJson(
                    "profile.php",
                    activity.registeredUser.token,
                    body);
            JSONObject driver = resp.optJSONObject("driver");
            String t = resp.optString(
                    "token"
            );

            // matches() requires the whole token to be "tp1_" followed by exactly 64 lowercase hex
            // digits. A missing token reads as "" and fails, as does an invalid driver for the
            // local phone.
            if (!AuthStrings.isValidDriver(localPhone, driver)
                    || !t.matches("tp1_[a-f0-9]{64}")) {

                throw new IOException(
                        "Провери профила или влез с новия телефон и същата парола."
                );
            }
            com.google.android.gms.internal.firebase_auth_api.StoredSession user =
                    new com.google.android.gms.internal.firebase_auth_api.StoredSession(localPhone, t);

            // The session is stored only through updateIfToken with the token the request was sent
            // with; a false result is reported as a changed session.
            if (!new SessionStore(activity).updateIfToken(
                    activity.registeredUser.token,
                    user)) {

                throw new IOException(
                        "Сесията е променена. Влез отново."
                );
            }
            ReminderManager.saveAccountData(
                    activity,
                    user,
                    driver
            );
            // Success and failure are both handed to the UI thread: DeferredActionRunnable2 with
            // code 7 on success, StatusTask with the caught exception otherwise.
            activity.runOnUiThread(
                    new DeferredActionRunnable2(
                            activity,
                            requestId,
                            7
                    )
            );
        } catch (Exception caught) {

            activity.runOnUiThread(
                    new StatusTask(
                            activity,
                            requestId,
                            caught,
                            1
                    )
            );
        }
        return;
            }
        }
    }
}
