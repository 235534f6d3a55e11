/*
 * Handles back and next for three account-editing screens, chosen by kind: 0 the profile form
 * (names or region), 1 the vehicle form, any other value the reminders form. next validates the
 * form and builds a JSON body. The profile form sends it through activity.sendProfileAction; the
 * others queue an AccountTask with activity.runAsync and pass activity.profile as the fallback
 * driver. The task kind is 1 for the vehicle and 0 for reminders, matching AccountTask. Each next
 * path returns early while activity.busy is set or signedIn is false, so a tap during a request
 * does nothing.
 */
package eu.lanlenor.authtest;

import android.widget.EditText;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import java.io.IOException;

import org.json.JSONObject;

public final class StepActionHandler implements StepCallbacks {
    public final int kind;
    public final AuthTestActivity activity;

    public StepActionHandler(AuthTestActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    private void clearStepE() {}

    private void showStepF() {}

    private void hideStepG() {}

    private void loadStepH() {}

    private void saveStepI() {}

    private void resetStepJ() {}

    private void validateStepK() {}

    private void submitStepL() {}

    private void finishStepM() {}

    @Override
    public void onRequestCode() {
    }

    @Override
    public void onBack() {
        AuthTestActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                // Back from the profile form returns to the PROFILE screen, from the vehicle form
                // it calls closeCarScreen, and from any other kind it uses navigateBack.
                activity.showScreen(Screen.PROFILE);
                return;
            case 1:
                activity.closeCarScreen();
                return;
            default:
                activity.navigateBack();
                return;
        }
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void next() {
        AuthTestActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                if (activity.profileForm == null || activity.busy || !activity.signedIn) {
                    return;
                }
                // validationError returns null when the current step is valid; any other result is
                // shown on the form as it is.
                String error = activity.profileForm.validationError(activity.profileForm.getStep());
                if (error == null) {
                    try {
                        JSONObject body = new JSONObject();
                        // Only the NAMES step sends names; every other step sends the region
                        // fields.
                        if (activity.profileForm.getStep() == Step.NAMES) {
                            body.put("l_name", activity.profileForm.lastNameField.getText().toString().trim()).put("nickname", activity.profileForm.nicknameField.getText().toString().trim());
                            activity.sendProfileAction(body, "names", true);
                            return;
                        } else {
                            int state = activity.profileForm.stateIndex;
                            // Index 0 is the spinner's prompt row and sends an empty state;
                            // otherwise the name comes from ReminderManager.regionNames, e.g.
                            // index 3 sends regionNames[3].
                            body.put("state", state == 0 ? "" : ReminderManager.regionNames[state]).put("city", activity.profileForm.cityName());
                            activity.sendProfileAction(body, "region", true);
                            return;
                        }
                    } catch (Exception unused) {
                        // A failure while building the body becomes a generic invalid-data error
                        // shown on the form.
                        error = "Невалидни данни.";
                    }
                }
                activity.profileForm.showError(error, true);
                return;
            case 1:
                // Also requires the vehicle screen to be current, so a tap that arrives after the
                // screen has changed does nothing.
                if (activity.busy || activity.account == null || !activity.signedIn || activity.currentScreen != Screen.VEHICLE) {
                    return;
                }
                String error2 = activity.carForm.validationError(Step.CAR);
                // Here an empty string also counts as no error, while the profile and reminders
                // paths accept only null.
                if (error2 != null && !error2.isEmpty()) {
                    activity.carForm.showError(error2, true);
                    return;
                }
                StoredSession account = activity.account;
                JSONObject driver = activity.profile;
                JSONObject json2;
                try {
                    json2 = new JSONObject().put("car_make", activity.carForm.carMakeField.getText().toString().trim()).put("car_plate", activity.carForm.plateField.getText().toString().trim());
                } catch (Exception ignored) {
                    // A failure while building the body returns without any message to the user.
                    return;
                }
                activity.runAsync(new AccountTask(activity, account, json2, driver, 1));
                return;
            default:
                if (activity.busy || activity.account == null || !activity.signedIn || activity.currentScreen != Screen.REMINDERS) {
                    return;
                }
                String error3 = activity.remindersForm.validationError(Step.REMINDERS);
                if (error3 != null) {
                    activity.remindersForm.showError(error3, true);
                    return;
                }
                StoredSession account2 = activity.account;
                JSONObject driver2 = activity.profile;
                JSONObject reminders;
                try {
                    reminders = new JSONObject().put("reminders", activity.remindersForm.toJson().getJSONObject("reminders")).put("expected_revision", activity.reminderRevision);
                    // A copy tagged with the profile's account id is written under
                    // reminders_pending before the request; a missing profile or id throws and
                    // sends control to the error branch.
                    JSONObject pending = new JSONObject(reminders.toString()).put("account_id", driver2.getString("id"));
                    // commit writes synchronously and reports the result; false raises IOException
                    // so nothing is sent unless the pending copy was stored.
                    if (!ReminderManager.getRegistrationPrefs(activity, account2.phone).edit().putString("reminders_pending", pending.toString()).commit()) {
                        throw new IOException();
                    }
                } catch (Exception unused2) {
                    activity.remindersForm.showError("Напомнянията не можаха да се запазят. Опитай отново.", true);
                    return;
                }
                // Clears the highlight on every date and reminder field before the progress
                // message replaces any earlier error.
                for (EditText[] fields : new EditText[][]{activity.remindersForm.dateFields, activity.remindersForm.reminderFields}) {
                    for (EditText field : fields) {
                        activity.remindersForm.updateFieldHighlight(field, false);
                    }
                }
                activity.remindersForm.showError("Запазвам напомнянията на сървъра…", false);
                activity.runAsync(new AccountTask(activity, account2, reminders, driver2, 0));
                return;
        }
    }
}
