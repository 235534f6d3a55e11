/*
 * Sends either the reminders payload or the vehicle payload to the server with the account's token
 * and turns the reply into a RegistrationState. kind picks the endpoint, and StepActionHandler
 * builds these tasks and hands them to activity.runAsync. A reminders reply with status 409 and
 * code reminders_conflict returns a state that carries the server's driver and is marked expired.
 * A failed session or response check throws SessionEndedException with the token. Any other
 * failure returns a state carrying fallbackDriver with active cleared.
 */
package eu.lanlenor.authtest;

import eu.lanlenor.authtest.ApiResponse;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import org.json.JSONObject;

public final class AccountTask implements RequestCall {
    // 0 saves the reminders, any other value saves the vehicle.
    public final int kind;
    public final AuthTestActivity activity;
    public final StoredSession account;
    public final JSONObject payload;
    /**
     * Returned as responseJson of the failure state when the request fails for a reason other than
     * session validation; StepActionHandler passes activity.profile here.
     */
    public final JSONObject fallbackDriver;

    public AccountTask(AuthTestActivity activity, StoredSession account, JSONObject payload, JSONObject fallbackDriver,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.account = account;
        this.payload = payload;
        this.fallbackDriver = fallbackDriver;
    }

    @Override
    public RegistrationState run() throws SessionEndedException {
        // Default failure text, replaced only when the caught exception is an AuthException, whose
        // message is shown instead.
        String message = "Записът на сървъра не е потвърден. Опитай отново.";
        JSONObject payload = this.payload;
        StoredSession account = this.account;
        switch (kind) {
            case 0:
                try {
                    final ApiResponse response = AuthTestActivity.sendRequest("/taxi_api/reminders.php", account.token, payload);
                    // A body that is not a JSONObject fails this cast and ends in the generic
                    // failure branch below.
                    final JSONObject body = (JSONObject) response.body;
                    // The conflict is handled before validateResponse runs; only a 409 whose code
                    // is exactly reminders_conflict takes this path, and any other 409 goes
                    // through validation.
                    if (response.status == 409 && "reminders_conflict".equals(body.optString("code"))) {
                        final JSONObject driver = body.getJSONObject("driver");
                        // If the conflict body's driver does not pass the check against account.phone,
                        // the session ends instead of the conflict being shown.
                        if (!AuthStrings.isValidDriver(account.phone, driver)) {
                            throw new SessionEndedException(account.token);
                        }
                        RegistrationState conflict = new RegistrationState(body.optString("message"), account, true, false, false);
                        conflict.responseJson = driver;
                        conflict.expired = true;
                        return conflict;
                    }
                    try {
                        AuthTestActivity.validateResponse(response, account.phone);
                    } catch (SessionEndedException | ResponseValidationException authError) {
                        throw new SessionEndedException(account.token);
                    }
                    RegistrationState complete = new RegistrationState("✓ Напомнянията са запазени на сървъра.", account, true, false, true);
                    // A reply without a driver object throws JSONException here, which lands in
                    // the generic failure branch.
                    complete.responseJson = body.getJSONObject("driver");
                    complete.sent = true;
                    return complete;
                } catch (SessionEndedException e) {
                    throw e;
                } catch (Exception e2) {
                    if (e2 instanceof AuthException) {
                        message = e2.getMessage();
                    }
                    RegistrationState failure = new RegistrationState(message, account, true, false, false);
                    failure.responseJson = fallbackDriver;
                    failure.active = false;
                    return failure;
                }
            default:
                RegistrationState state;
                try {
                    final ApiResponse response = AuthTestActivity.sendRequest("/taxi_api/vehicle.php", account.token, payload);
                    AuthTestActivity.validateResponse(response, account.phone);
                    state = new RegistrationState("✓ Автомобилът е запазен към профила на сървъра.", account, true, false, true);
                    state.responseJson = ((JSONObject) response.body).getJSONObject("driver");
                } catch (SessionEndedException | ResponseValidationException authError) {
                    throw new SessionEndedException(account.token);
                } catch (Exception e2) {
                    if (e2 instanceof AuthException) {
                        message = e2.getMessage();
                    }
                    state = new RegistrationState(message, account, true, false, false);
                    state.responseJson = fallbackDriver;
                    state.active = false;
                }
                return state;
        }
    }
}
