package store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import com.example.taxipro.ServiceController;

import eu.lanlenor.authtest.AuthTestActivity;
import eu.lanlenor.authtest.SessionStore;
import eu.lanlenor.authtest.SmsRegistrationActivity;

/**
 * Hands a screen of the app over to the account module while it is joined (ReminderManager
 * isReady): the module's screen opens on the named page (host_page, e.g. "REMINDERS", "PROFILE")
 * and finishes again when that page is done. A driver who is signed in neither to the app nor to
 * the module comes from registration: the chain's draft (flat keys of registration_draft) goes to
 * the module's signup as the "draft" that its wizard (SmsRegistrationActivity) reads.
 */
public abstract class DriverStore {
    public static void continueAfter(Activity activity, String page) {
        if (!ServiceController.isLoggedIn(activity) && new SessionStore(activity).readSession().target == null) {
            SharedPreferences prefs = activity.getSharedPreferences("registration_draft", Context.MODE_PRIVATE);
            try {
                JSONObject draft = new JSONObject()
                        .put("language_code", prefs.getString("language_code", "bg"))
                        .put("country_iso", prefs.getString("country_iso", "BG"))
                        .put("phone", prefs.getString("phone", ""))
                        .put("driving_role", prefs.getString("role", "TAXI"))
                        .put("state", prefs.getString("region", ""))
                        .put("city", prefs.getString("municipality", ""))
                        .put("f_name", prefs.getString("first_name", ""))
                        .put("l_name", prefs.getString("last_name", ""))
                        .put("nickname", prefs.getString("nickname", ""))
                        .put("car_make", prefs.getString("car_make", ""))
                        .put("car_plate", prefs.getString("car_plate", ""));
                prefs.edit().putString("draft", draft.toString()).apply();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            activity.startActivity(new Intent(activity, SmsRegistrationActivity.class));
            return;
        }
        Intent intent = new Intent(activity, AuthTestActivity.class)
                .putExtra("host_page", page)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
