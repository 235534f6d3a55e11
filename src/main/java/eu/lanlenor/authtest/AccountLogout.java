package eu.lanlenor.authtest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares document reminders as the server keeps them: the six date keys (ISO yyyy-MM-dd or "")
 * and the titles of the two personal reminders.
 */
public abstract class AccountLogout {

    /**
     * Copy with only the known keys, dates checked as ISO dates; null when reminders is null or
     * holds a date that is not one.
     */
    public static JSONObject normalizeReminders(JSONObject reminders) {
        if (reminders == null) {
            return null;
        }
        try {
            JSONObject normalized = new JSONObject();
            for (String key : RegistrationView.REMINDER_KEYS) {
                String date = reminders.optString(key, "").trim();
                if (!date.isEmpty() && !date.equals(AuthStrings.toIsoDate(AuthStrings.toDisplayDate(date)))) {
                    return null;
                }
                normalized.put(key, date);
            }
            for (int i = 4; i < RegistrationView.REMINDER_KEYS.length; i++) {
                String titleKey = RegistrationView.REMINDER_KEYS[i] + "_title";
                normalized.put(titleKey, reminders.optString(titleKey, "").trim());
            }
            return normalized;
        } catch (JSONException e) {
            return null;
        }
    }

    /** True when both hold the same dates and titles after normalising. */
    public static boolean sameReminders(JSONObject first, JSONObject second) {
        JSONObject a = normalizeReminders(first);
        JSONObject b = normalizeReminders(second);
        return a != null && b != null && a.toString().equals(b.toString());
    }
}
