/*
 * Runs one step of password recovery against recovery.php, chosen by step. Step 1 sends the phone
 * number and, given a valid request id, posts a step-0 task through runOnUiThread. Step 0 checks
 * the session and client id, records the request in the activity and starts phone verification.
 * The default step trades request id and ID token for a reset ticket, and step 2 sends that ticket
 * with the new password. Failures in the three network steps are posted as a RecoveryErrorTask
 * whose step names the failed stage; what value and secret hold depends on the step.
 */
package eu.lanlenor.authtest;

import android.os.SystemClock;

import com.example.taxipro.ConditionCheck;
import com.example.taxipro.DeferredActionRunnable;
import com.example.taxipro.DeferredActionRunnable2;

import java.io.IOException;

import org.json.JSONObject;

public final class PasswordRecoveryTask implements Runnable {
    public final PasswordRecoveryActivity activity;
    public final int slot;
    public final String value;
    public final String secret;

    // 0: apply a received request, 1: send the request, 2: reset the password, otherwise: verify the code
    public final int step;

    /**
     * Step 0: value is the local uid to compare with getClientId, secret the request id to adopt.
     */
    public PasswordRecoveryTask(PasswordRecoveryActivity activity, int slot, String localUid, String requestId) {
        step = 0;
        this.activity = activity;
        this.slot = slot;
        this.value = localUid;
        this.secret = requestId;
    }

    /**
     * value is the reset ticket for step 2 or the request id otherwise; secret is the new password
     * or the ID token respectively.
     */
    public PasswordRecoveryTask(PasswordRecoveryActivity activity, String value, String newPassword, int slot, int step) {
        this.step = step;
        this.activity = activity;
        this.value = value;
        this.secret = newPassword;
        this.slot = slot;
    }

    /**
     * Step 1: value is the phone; secret is the local uid, which travels into the step-0 task for
     * the client-id check.
     */
    public PasswordRecoveryTask(PasswordRecoveryActivity activity, String phone, int slot, String localUid) {
        step = 1;
        this.activity = activity;
        this.value = phone;
        this.slot = slot;
        this.secret = localUid;
    }

    @Override
    public void run() {
        PasswordRecoveryActivity activity = this.activity;
        int slot = this.slot;
        String value2 = this.secret;
        String value = this.value;
        switch (this.step) {
            case 0:
                // A task from a superseded session slot is dropped without any message.
                if (!activity.isCurrentSession(slot)) return;
                if (!value.equals(activity.getClientId())) {
                    activity.showError("Сесията е променена. Влез отново.");
                    return;
                }
                activity.requestId = value2;
                activity.owner = value;
                // The Firebase user and the old verificationId are cleared before saving, so nothing
                // from an earlier request is kept with the new request id.
                activity.auth.signOut();
                activity.verificationId = null;
                activity.canAutoRetry = true;
                // elapsedRealtime counts from boot and ignores wall-clock changes, while
                // currentTimeMillis is wall time; saveState records both before
                // startPhoneVerification runs.
                activity.elapsedSentAt = SystemClock.elapsedRealtime();
                activity.wallSentAt = System.currentTimeMillis();
                activity.saveState();
                activity.startPhoneVerification(slot);
                return;
            case 1: {
                try {
                    String deviceId = AuthStrings.getInstallationId(activity);
                    final String requestId = AuthStrings.postProtected(activity.getApplication(), "recovery.php",
                                    new JSONObject().put("action", "request").put("phone", value).put("device_id", deviceId),
                                    "password_reset", new ConditionCheck(activity, slot, value2, 1), new ToggleState())
                            .getString("request_id");
                    // Anything but exactly 64 lowercase hex characters becomes an IOException, so
                    // it takes the same path as a network failure, RecoveryErrorTask step 0.
                    if (!requestId.matches("[a-f0-9]{64}")) throw new IOException();
                    activity.runOnUiThread(new PasswordRecoveryTask(activity, slot, value2, requestId));
                } catch (Exception e) {
                    activity.runOnUiThread(new RecoveryErrorTask(activity, slot, e, 0));
                }
                return;
            }
            case 2: {
                try {
                    AuthStrings.postJson("recovery.php", null,
                            new JSONObject().put("action", "reset").put("reset_ticket", value)
                                    .put("new_password", value2));
                    // The response is not read; reaching this line without an exception counts as
                    // success.
                    activity.runOnUiThread(new DeferredActionRunnable2(activity, slot, 6));
                } catch (Exception e) {
                    activity.runOnUiThread(new RecoveryErrorTask(activity, slot, e, 2));
                }
                return;
            }

            default: {
                int outerSlot = this.slot;
                try {
                    JSONObject result = AuthStrings.postJson("recovery.php", null,
                            new JSONObject().put("action", "verify").put("request_id", value)
                                    .put("id_token", value2));
                    String ticket = result.getString("reset_ticket");
                    // The ticket must be "rec1_" plus 64 lowercase hex characters; the ticket and
                    // full response go to the UI-thread task, and any failure maps to
                    // RecoveryErrorTask step 1.
                    if (!ticket.matches("rec1_[a-f0-9]{64}")) throw new IOException();
                    activity.runOnUiThread(
                            new DeferredActionRunnable(activity, outerSlot, ticket, result, 3));
                } catch (Exception e) {
                    activity.runOnUiThread(new RecoveryErrorTask(activity, outerSlot, e, 1));
                }
            }
        }
    }
}
