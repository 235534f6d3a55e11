/*
 * Deletes the account on the server and confirms the deletion locally. run sends the confirmation
 * phrase, the request token, the expected id and one caller-chosen field (fieldName with
 * fieldValue) to the delete endpoint. Success needs status 200, a status of success and a
 * deleted_id equal to expectedId. AccountDeletions.confirmReceipt then gets the application
 * context, the listener and the id, and a RegistrationState carrying the token with
 * captchaRequired set is returned.
 */
package eu.lanlenor.authtest;

import android.content.Context;

import eu.lanlenor.authtest.ApiResponse;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteAccountTask implements RequestCall {
    public final AuthTestActivity activity;
    public final String requestToken;
    public final String expectedId;
    public final String fieldName;
    public final String fieldValue;
    public final StoredSession account;
    public final AccountDeletedListener listener;

    public DeleteAccountTask(AuthTestActivity activity, String requestToken, String expectedId, String fieldName, String fieldValue, StoredSession account, AccountDeletedListener listener) {
        this.activity = activity;
        this.requestToken = requestToken;
        this.expectedId = expectedId;
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.account = account;
        this.listener = listener;
    }

    @Override
    public RegistrationState run() throws AuthException, JSONException {
        final AuthTestActivity activity = this.activity;
        ApiResponse response = AuthTestActivity.sendRequest("/taxi_api/delete_account.php", account.token, new JSONObject().put("confirm", "DELETE_MY_ACCOUNT").put("request_token", requestToken).put("expected_id", expectedId).put(fieldName, fieldValue));
        int status = response.status;
        final JSONObject body = (JSONObject) response.body;
        // All three checks must hold; a 200 success reply whose deleted_id names a different id is
        // still treated as a failure.
        if (status != 200 || !"success".equals(body.optString("status")) || !expectedId.equals(body.optString("deleted_id"))) {
            String code = body.optString("code");
            // Local data for this token is cleared before throwing only for these codes; a missing
            // code reads as an empty string and leaves the data in place.
            if (Arrays.asList("invalid_credentials", "invalid_request", "panic_active", "forbidden", "upgrade_required").contains(code)) {
                ReminderManager.clearAccountData(activity, account.token);
            }
            throw new AuthException(body.optString("message", "Изтриването не е потвърдено. Провери сесията и опитай отново."));
        }
        final Context applicationContext = activity.getApplicationContext();
        final String str = expectedId;
        AccountDeletions.confirmReceipt(applicationContext, listener, str);
        RegistrationState state = new RegistrationState("Профилът е изтрит. Всички негови сесии са прекратени.", account.token, true);
        state.captchaRequired = true;
        return state;
    }
}
