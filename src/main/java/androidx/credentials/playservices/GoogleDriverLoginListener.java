package androidx.credentials.playservices;

import android.content.Intent;

import com.android.volley.Response;
import com.example.taxipro.ApiErrorHelper;
import com.example.taxipro.GlobalClass;
import com.example.taxipro.MainActivity;
import com.example.taxipro.RegistrationPhoneActivity;
import com.example.taxipro.WelcomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to the Google driver login (login_google_driver.php). "success" stores the session and
 * the driver and opens WelcomeActivity. A Google account with no driver yet goes into registration
 * with the Google id remembered; any other status shows the server's message.
 */
public final class GoogleDriverLoginListener implements Response.Listener<String> {
    public final MainActivity activity;
    public final String googleId;

    public GoogleDriverLoginListener(MainActivity activity, String googleId) {
        this.activity = activity;
        this.googleId = googleId;
    }

    @Override
    public final void onResponse(String body) {
        MainActivity activity = this.activity;
        // A late reply does not touch a screen that is going away.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.setLoading(false);
        try {
            JSONObject response = new JSONObject(body);
            String status = response.optString("status");
            if ("success".equals(status)) {
                if (!ApiErrorHelper.saveToken(response)) {
                    activity.showError("Сървърът не върна сесия. Опитайте отново.");
                    return;
                }
                JSONObject driver = response.getJSONObject("driver");
                ApiErrorHelper.saveDriverPrefs(activity, driver.optString("phone", ""), driver);
                activity.startActivity(new Intent(activity, WelcomeActivity.class));
                activity.finish();
            } else if ("not_registered".equals(status) || "register".equals(status)
                    || "new".equals(status)) {
                GlobalClass app = (GlobalClass) activity.getApplicationContext();
                app.authProvider = "google";
                app.googleId = googleId;
                app.lastStatus = "phone";
                app.lastMessage = "";
                activity.startActivity(new Intent(activity, RegistrationPhoneActivity.class));
                activity.finish();
            } else {
                activity.showError(response.optString("message", "Входът с Google не беше успешен."));
            }
        } catch (JSONException e) {
            activity.showError("Сървърът върна неочакван отговор. Опитайте отново.");
        }
    }
}
