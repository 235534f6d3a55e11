package store;

import android.app.Activity;
import android.content.Intent;

import eu.lanlenor.authtest.AuthTestActivity;

/**
 * Hands a screen of the app over to the account module while it is joined (ReminderManager
 * isReady): the module's screen opens on the named page (host_page, e.g. "REMINDERS", "PROFILE")
 * and finishes again when that page is done.
 */
public abstract class DriverStore {
    public static void continueAfter(Activity activity, String page) {
        Intent intent = new Intent(activity, AuthTestActivity.class)
                .putExtra("host_page", page)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
