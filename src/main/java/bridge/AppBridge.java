package bridge;

import android.content.Context;

import com.example.taxipro.ApiSecrets;

/**
 * Joins the account module (eu.lanlenor.authtest) to the app. Set as ReminderManager.callbacks by
 * GlobalClass; while it is set, the account screens hand over to the app, and a session that the
 * module clears is also dropped from the app's own token store when it is the same session.
 */
public final class AppBridge {

    public AppBridge() {
    }

    /** The module cleared the stored session with this token. */
    public static void onSessionCleared(Context context, String sessionToken) {
        synchronized (ApiSecrets.class) {
            String appToken = ApiSecrets.token;
            if (appToken != null && appToken.equals(sessionToken)) {
                ApiSecrets.clearToken();
            }
        }
    }
}
