/*
 * Drives the account module's screens under Robolectric against a backend that answers real HTTP
 * requests, and checks both what the screens show and what the server then accepts. Most tests
 * sign up their own phone number with signUp, open the module with logIn, click through a form or
 * dialog, and wait with Device.until or Device.await for the activity's busy flag or a form field
 * to settle. Server-side effects are checked by calling whoami.php with a kept token and expecting
 * 401 once that session has ended. The backend.sms and backend.captcha.lowScore system properties
 * carry values between the test and the backend.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.lanlenor.authtest.ApiException;
import eu.lanlenor.authtest.AuthStrings;
import eu.lanlenor.authtest.AuthTestActivity;
import eu.lanlenor.authtest.RegistrationView;
import eu.lanlenor.authtest.RequestSession;
import eu.lanlenor.authtest.ShowErrorTask;
import eu.lanlenor.authtest.SmsRegistrationActivity;
import eu.lanlenor.authtest.Step;
import eu.lanlenor.authtest.ToggleState;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The account module (eu.lanlenor.authtest) against the stand-in backend: signup behind the captcha that
 * security_config.php asks for, login, car, reminders (with their revision), health check and logout.
 */
@RunWith(BackendTestRunner.class)
public class AccountModuleTest {

    /**
     * Depth-first search that stops at any view that is not VISIBLE, so a hidden parent hides its
     * whole subtree even when a child TextView holds the text. The match is a substring match, so
     * a short prefix such as "ID 1" is enough.
     */
    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Concatenates the text of every TextView in tree order, each followed by "|", whatever its
     * visibility; it serves only as the failure message of an assertion, to show what the screen
     * held.
     */
    private static String dump(View v) {
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "|" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(dump(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Signs up as the registration wizard's submit does (register_driver.php with a captcha token). */
    private static JSONObject signUp(String phone, String password) throws Exception {
        // The body carries the same fields as the wizard's submit, with an empty reminders object.
        // The request_id is derived from the phone ("r-359888500001" for the first test), so each
        // number gets a fixed id.
        Application app = RuntimeEnvironment.getApplication();
        JSONObject body = new JSONObject().put("phone", phone).put("f_name", "Георги").put("l_name", "Димов")
                .put("state", "Варна").put("city", "Аврен").put("password", password).put("car_make", "Dacia")
                .put("car_plate", "B1234KT").put("driving_role", "TAXI").put("reminders", new JSONObject())
                .put("device_id", AuthStrings.getInstallationId(app)).put("request_id", "r-" + phone);
        // The wizard sends it from a worker thread (the captcha client is awaited there).
        java.util.concurrent.Future<JSONObject> sent = java.util.concurrent.Executors.newSingleThreadExecutor().submit(
                () -> AuthStrings.postProtected(app, "register_driver.php", body, "signup", () -> true, new ToggleState()));
        // Waits until the worker has finished; get() then returns the server's JSON or rethrows
        // the worker's failure wrapped in an ExecutionException, which fails the test.
        Device.until(sent::isDone);
        return sent.get();
    }

    private static AuthTestActivity logIn(String phone, String password) throws Exception {
        // The "created" extra opens the module on its welcome page, which must show "Регистрацията
        // е приета" before the password is typed. The activity is returned whether or not sign-in
        // worked, so callers check signedIn or a null account themselves.
        Intent intent = new Intent().putExtra("phone", phone).putExtra("created", true);
        AuthTestActivity a = Robolectric.buildActivity(AuthTestActivity.class, intent).setup().get();
        assertTrue(shows(a.getWindow().getDecorView(), "Регистрацията е приета"));
        a.passwordField.setText(password);
        a.loginView.loginButton.performClick();
        Device.until(() -> !a.busy);
        return a;
    }

    @Test
    public void aNewAccountSignsUpLogsInChangesItsCarAndRemindersAndLogsOut() throws Exception {
        JSONObject created = signUp("359888500001", "5791");
        assertEquals("359888500001", created.getJSONObject("driver").getString("phone"));
        AuthTestActivity a = logIn("359888500001", "5791");
        assertTrue(a.signedIn);
        // Kept so that after logout the test can prove the server ended this very session, not
        // just that the app forgot it.
        String token = a.account.token;

        a.openCarForm();
        a.carForm.carMakeField.setText("BMW");
        a.carForm.plateField.setText("CA7777AB");
        a.carForm.nextButton.performClick();
        // The car form is set to null only once the save has finished, so waiting on both
        // conditions avoids reading the profile mid-request.
        Device.until(() -> !a.busy && a.carForm == null);
        assertEquals("BMW", a.profile.optString("car_make"));
        // The plate was typed as "CA7777AB" but is expected on screen grouped as "CA 7777 AB",
        // after the make.
        assertTrue(shows(a.getWindow().getDecorView(), "BMW CA 7777 AB"));

        a.openReminders();
        a.remindersForm.dateFields[2].setText("15.03.2027");
        a.remindersForm.nextButton.performClick();
        Device.until(() -> !a.busy && a.remindersForm == null);
        // A fresh account's reminders are at revision 1 after signup, so one save moves them to 2.
        assertEquals(2, a.profile.optLong("reminders_revision"));
        assertTrue(shows(a.getWindow().getDecorView(), "Напомнянията са запазени на сървъра"));

        a.showLogoutDialog();
        a.confirmDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.until(() -> a.account == null);
        assertTrue(shows(a.getWindow().getDecorView(), "Излезе успешно"));
        // A null body sends the whoami request without a JSON payload.
        assertEquals(401, AuthTestActivity.sendRequest("/taxi_api/whoami.php", token, null).status);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessageAndSignupNeedsTheCaptcha() throws Exception {
        signUp("359888500002", "5791");
        // "0000" is not the password given at signup, so logIn returns an activity with no
        // account.
        AuthTestActivity a = logIn("359888500002", "0000");
        assertNull(a.account);
        assertTrue(dump(a.getWindow().getDecorView()), shows(a.getWindow().getDecorView(), "Грешен телефон или парола."));
        try {
            // Calls the signup endpoint directly with no captcha token. fail() sits inside the
            // try, but its AssertionError is not an ApiException, so the catch never swallows it.
            AuthStrings.postJson("register_driver.php", null, new JSONObject().put("phone", "359888500003")
                    .put("f_name", "X").put("password", "5791"));
            fail("signup without a captcha token went through");
        } catch (ApiException e) {
            assertEquals("captcha_required", e.code);
        }
    }

    @Test
    public void theHealthCheckShowsTheServersAnswer() throws Exception {
        signUp("359888500004", "5791");
        AuthTestActivity a = logIn("359888500004", "5791");
        ((View) a.menuPanels.checkIconButton).performClick();
        Device.until(() -> !a.busy);
        // The status line is expected to hold the database check mark and then, on its own line,
        // the server's name.
        assertTrue(a.statusText.getText().toString().contains("✓ База данни\nСървър standin-1"));
    }

    @Test
    public void remindersChangedOnAnotherDeviceAreAConflictAndTheServersCopyIsShown() throws Exception {
        signUp("359888500005", "5791");
        AuthTestActivity a = logIn("359888500005", "5791");
        // The other device saves with expected_revision 1, so the server moves to revision 2. The
        // form below still holds revision 1, so its save is a conflict: the form stays open and
        // the profile takes the server's revision 2.
        JSONObject other = new JSONObject().put("reminders", new JSONObject().put("vignette", "2027-05-01"))
                .put("expected_revision", 1);
        assertEquals(200, AuthTestActivity.sendRequest("/taxi_api/reminders.php", a.account.token, other).status);

        a.openReminders();
        a.remindersForm.dateFields[0].setText("01.02.2027");
        a.remindersForm.nextButton.performClick();
        Device.until(() -> !a.busy);
        assertNotNull(a.remindersForm);
        assertTrue(shows(a.getWindow().getDecorView(), "Напомнянията са променени от друго устройство"));
        assertEquals(2, a.profile.optLong("reminders_revision"));
    }

    @Test
    public void aRecoveryCodeFromTheSmsSetsANewPasswordAndAWrongCodeIsRefused() throws Exception {
        signUp("359888500006", "5791");
        // The module's password recovery screen is opened directly, with the phone as an extra.
        Intent intent = new Intent().putExtra("phone", "359888500006");
        eu.lanlenor.authtest.PasswordRecoveryActivity r = Robolectric.buildActivity(
                eu.lanlenor.authtest.PasswordRecoveryActivity.class, intent).setup().get();
        eu.lanlenor.authtest.RegistrationView form = r.formView;
        // Only the local digits are typed; the form adds the country code, giving 359888500006.
        form.phoneField.setText("888500006");
        form.nextButton.performClick();
        form.consentCheck.setChecked(true);
        // Cleared before sending so the wait below sees only the code from this request, not one
        // left by an earlier test.
        System.clearProperty("backend.sms");
        form.sendCodeButton.performClick();
        Device.until(() -> System.getProperty("backend.sms") != null && form.verifyButton.isEnabled());
        String code = System.getProperty("backend.sms");
        assertNotNull("no SMS was sent", code);

        // Picks a code sure to differ from the real one: "111111" if the real code is "000000",
        // otherwise "000000".
        form.codeField.setText(code.equals("000000") ? "111111" : "000000");
        form.verifyButton.performClick();
        // Waits on a prefix of the message, then checks the whole sentence once it is on screen.
        Device.until(() -> shows(r.getWindow().getDecorView(), "Кодът е грешен"));
        assertTrue(shows(r.getWindow().getDecorView(), "Кодът е грешен или е изтекъл."));

        form.codeField.setText(code);
        form.verifyButton.performClick();
        Device.until(() -> form.passwordField.isShown());
        form.passwordField.setText("8642");
        form.confirmPasswordField.setText("8642");
        form.nextButton.performClick();
        // Waits for either sign of completion, then requires that the recovery screen finished.
        Device.until(() -> shadowOf(r).getNextStartedActivity() != null || r.isFinishing());
        assertTrue(r.isFinishing());
        // The old password is no longer needed; the new one must open a session.
        assertTrue(logIn("359888500006", "8642").signedIn);
    }

    @Test
    public void aDocumentDueWithinThirtyDaysSetsTheReminderAlarmForNineOClock() throws Exception {
        signUp("359888500007", "5791");
        AuthTestActivity a = logIn("359888500007", "5791");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        a.openReminders();
        // Ten days ahead, inside the 30-day window that makes the document due.
        long due = System.currentTimeMillis() + 10L * 24 * 3600 * 1000;
        a.remindersForm.dateFields[3].setText(new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date(due)));
        a.remindersForm.nextButton.performClick();
        Device.until(() -> !a.busy && a.remindersForm == null);
        android.app.AlarmManager alarms = (android.app.AlarmManager) a.getSystemService(android.content.Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull("no reminder alarm", alarm);
        long now = System.currentTimeMillis();
        // The expected trigger is today's 09:00 if that is still ahead, otherwise tomorrow's 09:00
        // from now plus 24 hours. At 08:30 the alarm is due at 09:00 today; at 14:00 it is due at
        // 09:00 the next day.
        long nine = eu.lanlenor.authtest.ReminderManager.getNineAmMillis(now);
        assertEquals(nine > now ? nine : eu.lanlenor.authtest.ReminderManager.getNineAmMillis(now + 24L * 3600 * 1000),
                alarm.getTriggerAtMs());

        // The alarm goes off after 09:00 local time: the notification lists the document and opens the reminders.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default time zone is changed for the whole JVM, so the finally block must restore it
        // or later tests would run in another zone.
        try {
            // Tries zones spread around the clock and keeps the first whose local hour is from 9
            // to 19. If none matches, the last zone stays set.
            for (String id : new String[]{"Pacific/Kiritimati", "Asia/Tokyo", "Europe/Sofia", "America/New_York", "Pacific/Honolulu"}) {
                java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(id));
                int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
                if (hour >= 9 && hour < 20) break;
            }
            // Fires the receiver directly with the reminder action instead of waiting for the
            // scheduled alarm.
            new eu.lanlenor.authtest.ReminderReceiver().onReceive(a, new Intent("eu.lanlenor.authtest.REMINDER"));
            android.app.NotificationManager nm = a.getSystemService(android.app.NotificationManager.class);
            android.app.Notification n = shadowOf(nm).getNotification(7410);
            assertNotNull("no reminder notification", n);
            // The date set in dateFields[3] is expected to appear under this document label.
            assertTrue(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).contains("Технически преглед"));
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            // The notification's intent carries open_reminders, and launching the module with it
            // opens the reminders form.
            assertTrue(open.getBooleanExtra("open_reminders", false));
            AuthTestActivity b = Robolectric.buildActivity(AuthTestActivity.class, open).setup().get();
            Device.until(() -> b.remindersForm != null);
            assertNotNull(b.remindersForm);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deletingTheProfileWithItsPasswordEndsTheAccount() throws Exception {
        signUp("359888500008", "5791");
        AuthTestActivity a = logIn("359888500008", "5791");
        String token = a.account.token;
        ((View) a.menuPanels.deleteProfileButton).performClick();
        // The delete dialog is not kept on the activity, so it is taken from Robolectric's latest
        // shown dialog and its first EditText gets the password.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText password = findEdit(dialog.getWindow().getDecorView());
        password.setText("5791");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.until(() -> a.account == null);
        assertTrue(shows(a.getWindow().getDecorView(), "Профилът е изтрит."));
        // The server must have ended the session, and logging in again with the same password must
        // now fail.
        assertEquals(401, AuthTestActivity.sendRequest("/taxi_api/whoami.php", token, null).status);
        assertNull(logIn("359888500008", "5791").account);
    }

    /** The module's СМЯНА НА ПАРОЛА dialog, filled and sent. */
    private static void changePassword(AuthTestActivity a, String current, String next) {
        ((View) a.menuPanels.changePasswordButton).performClick();
        // Runs the posted work on the main looper so the dialog and its inputFields exist before
        // they are filled.
        shadowOf(Looper.getMainLooper()).idle();
        // Field order: current password, new password, then its confirmation.
        a.inputFields[0].setText(current);
        a.inputFields[1].setText(next);
        a.inputFields[2].setText(next);
        a.pendingDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aPasswordChangeOpensANewSessionAndEndsTheOldOne() throws Exception {
        signUp("359888500009", "5791");
        AuthTestActivity a = logIn("359888500009", "5791");
        String old = a.account.token;
        changePassword(a, "5791", "8642");
        // A successful change swaps in a new token, so the wait ends once the account's token
        // differs from the kept one.
        Device.until(() -> !a.busy && !old.equals(a.account.token));
        assertTrue(a.statusText.getText().toString().contains("Паролата е променена"));
        assertEquals(401, AuthTestActivity.sendRequest("/taxi_api/whoami.php", old, null).status);
        assertEquals(200, AuthTestActivity.sendRequest("/taxi_api/whoami.php", a.account.token, null).status);
    }

    @Test
    public void aPasswordOf33CyrillicLettersIsTakenBySignupsPasswordStepAndByThePasswordChange() throws Exception {
        // 66 UTF-8 bytes, within the 128 that login takes.
        String cyrillic = "п".repeat(33);
        RegistrationView form = Robolectric.buildActivity(SmsRegistrationActivity.class).setup().get().registrationView;
        form.passwordField.setText(cyrillic);
        form.confirmPasswordField.setText(cyrillic);
        // A null validation error means the PASSWORD step accepts the 33-letter password.
        assertNull(form.validationError(Step.PASSWORD));

        signUp("359888500016", "5791");
        AuthTestActivity a = logIn("359888500016", "5791");
        changePassword(a, "5791", cyrillic);
        Device.until(() -> !a.busy);
        assertTrue(a.statusText.getText().toString().contains("Паролата е променена"));
    }

    @Test
    public void aSignupThatFailedAfterItWasSentShowsWhyAboveTheAdviceToCheck() throws Exception {
        SmsRegistrationActivity s = Robolectric.buildActivity(SmsRegistrationActivity.class).setup().get();
        // The request went out, and the answer did not confirm the new driver (BackgroundJob).
        String why = "Регистрацията не е потвърдена. Провери входа с избраната парола.";
        // Runs the error task directly with the activity's current request token.
        new ShowErrorTask(s, s.requestToken, new java.io.IOException(why), new RequestSession(), true).run();
        String shown = s.registrationView.errorView.getText().toString();
        // The reason is expected first, then on the next line the notice that no confirmed answer
        // came.
        assertTrue(shown, shown.startsWith(why + "\nНяма потвърден отговор."));
    }

    @Test
    public void aSignupInEnglishShowsItsDisclaimerAndItsPendingCheckInEnglish() throws Exception {
        // commit() writes the draft synchronously, so the activity sees the English language code
        // and the pending submission when it is built next.
        RuntimeEnvironment.getApplication().getSharedPreferences("registration_draft", 0).edit()
                .putString("draft", new JSONObject().put("language_code", "en").toString())
                .putString("pending_submission_phone", "359888500030").putString("request_id", "r-359888500030").commit();
        SmsRegistrationActivity s = Robolectric.buildActivity(SmsRegistrationActivity.class).setup().get();
        // Lets the activity post its signup check dialog before the test reads infoDialog.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog check = s.infoDialog;
        assertEquals("SIGNUP CHECK: GO TO SIGN IN, STAY, NEW ATTEMPT", shadowOf(check).getTitle() + ": "
                + check.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText() + ", "
                + check.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText() + ", "
                + check.getButton(android.content.DialogInterface.BUTTON_NEUTRAL).getText());
        assertTrue(s.registrationView.disclaimerText.getText().toString().startsWith("Road condition information"));
    }

    @Test
    public void thePhoneChangesAtOnceWithTheCurrentPasswordAndTheLanguageRelabelsTheHub() throws Exception {
        signUp("359888500010", "5791");
        AuthTestActivity a = logIn("359888500010", "5791");
        String old = a.account.token;
        ((View) a.menuPanels.changePhoneButton).performClick();
        // The change-phone button starts the registration wizard with the phone_change extra, not
        // a page inside the module.
        Intent change = shadowOf(a).getNextStartedActivity();
        assertTrue(change.getBooleanExtra("phone_change", false));
        eu.lanlenor.authtest.SmsRegistrationActivity s = Robolectric.buildActivity(
                eu.lanlenor.authtest.SmsRegistrationActivity.class, change).setup().get();
        // Local digits again; the new phone becomes 359888500011.
        s.registrationView.phoneField.setText("888500011");
        s.registrationView.nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The change is confirmed with the current password in the wizard's dialog.
        findEdit(s.passwordDialog.getWindow().getDecorView()).setText("5791");
        s.passwordDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.until(() -> s.isFinishing());
        // The wizard finishes and starts the module again, which then shows the changed phone.
        AuthTestActivity b = Robolectric.buildActivity(AuthTestActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        Device.until(() -> b.signedIn && !b.busy);
        assertEquals("359888500011", b.profile.optString("phone"));
        assertTrue(b.statusText.getText().toString().contains("Телефонът е сменен"));
        // The session from before the phone change must be ended on the server.
        assertEquals(401, AuthTestActivity.sendRequest("/taxi_api/whoami.php", old, null).status);

        ((View) b.menuPanels.languageButton).performClick();
        // Item 1 of the language list is expected to switch every label of the hub and of the
        // reminders form to English.
        shadowOf(b.confirmDialog.getListView()).performItemClick(1);
        assertEquals("CHANGE PASSWORD", ((TextView) b.menuPanels.changePasswordButton).getText().toString());
        assertEquals("LANGUAGE", ((TextView) b.menuPanels.languageButton).getText().toString());
        b.openReminders();
        assertEquals("ENABLE NOTIFICATIONS", b.remindersForm.reminderPermissionButton.getText().toString());
    }

    @Test
    public void theAppsOldProfileAndRemindersScreensHandOverToTheModule() throws Exception {
        signUp("359888500012", "5791");
        logIn("359888500012", "5791");
        // Only created, not resumed: creating the app's old settings screen is enough for it to
        // finish and start the module's PROFILE page.
        UserSettingsActivity old = Robolectric.buildActivity(UserSettingsActivity.class).create().get();
        assertTrue(old.isFinishing());
        Intent handover = shadowOf(old).getNextStartedActivity();
        assertEquals("PROFILE", handover.getStringExtra("host_page"));
        AuthTestActivity a = Robolectric.buildActivity(AuthTestActivity.class, handover).setup().get();
        Device.until(() -> a.signedIn && !a.busy);
        assertTrue(shows(a.getWindow().getDecorView(), "ID 1"));
        // A page handed over by the app finishes on back instead of staying in the module.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // The app's old reminders screen hands over in the same way, with host_page REMINDERS.
        RegistrationRemindersActivity reminders = Robolectric.buildActivity(RegistrationRemindersActivity.class).create().get();
        Intent page = shadowOf(reminders).getNextStartedActivity();
        AuthTestActivity b = Robolectric.buildActivity(AuthTestActivity.class, page).setup().get();
        Device.until(() -> b.remindersForm != null);
        assertEquals("REMINDERS", page.getStringExtra("host_page"));
        assertNotNull(b.remindersForm);
    }

    @Test
    public void aSignupWhoseCaptchaIsRefusedIsRetriedWithATokenFromTheCaptchaProcess() throws Exception {
        // With lowScore "1" the backend refuses the first captcha token. The test expects it to be
        // reset to "0" afterwards and the captcha service to have started, so signup must succeed
        // with a token from that process.
        CaptchaProcess.start(RuntimeEnvironment.getApplication());
        System.setProperty("backend.captcha.lowScore", "1");
        JSONObject created = signUp("359888500013", "5791");
        assertEquals("359888500013", created.getJSONObject("driver").getString("phone"));
        assertEquals("0", System.getProperty("backend.captcha.lowScore"));
        assertTrue(eu.lanlenor.authtest.ColdCaptchaService.started.get());
    }

    @Test
    public void theDevicesGoogleAccountIsLinkedWithThePasswordAndThenSignsIn() throws Exception {
        // A Google-type account on the device, which the link button offers.
        shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new android.accounts.Account("georgi.dimov@gmail.com", "com.google"));
        signUp("359888500014", "5791");
        AuthTestActivity a = logIn("359888500014", "5791");
        ((View) a.menuPanels.linkGoogleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("5791");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the server's profile reports the link, not just until the dialog closes.
        Device.until(() -> a.profile.optBoolean("google_linked"));
        assertTrue(a.statusText.getText().toString().contains("Google профилът е свързан"));

        a.showLogoutDialog();
        a.confirmDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.until(() -> a.account == null && !a.busy);
        // After logout the Google button alone must sign in again, to the same phone.
        a.loginView.googleButton.performClick();
        Device.until(() -> a.signedIn && !a.busy);
        assertEquals("359888500014", a.account.phone);
    }

    /** Signs in through the app's login screen and opens the module's profile from НАСТРОЙКИ ПОТРЕБИТЕЛ. */
    private static AuthTestActivity appSignInThenProfile(String phone, String password) throws Exception {
        // Signs in through the app's own login screen, which must start its next screen.
        assertNotNull(Device.nextStarted(Device.submitLogin(phone, password)));
        UserSettingsActivity old = Robolectric.buildActivity(UserSettingsActivity.class).create().get();
        AuthTestActivity a = Robolectric.buildActivity(AuthTestActivity.class, shadowOf(old).getNextStartedActivity()).setup().get();
        Device.await(() -> !a.busy);
        return a;
    }

    @Test
    public void aDefaultSeedDriverSignedInToTheAppOpensTheModulesProfileWithoutASecondLogin() throws Exception {
        // A driver from the backend's default data: the module must reuse the app's token instead
        // of asking for a second login.
        AuthTestActivity a = appSignInThenProfile("0888000113", "1357");
        assertTrue(a.signedIn);
        assertEquals(ApiSecrets.token, a.account.token);
        assertTrue(shows(a.getWindow().getDecorView(), "ID 113"));
    }

    @Test
    public void aPasswordChangeInTheModuleEndsTheAppsSessionAndReturnsToTheLoginScreen() throws Exception {
        signUp("359888500015", "5791");
        AuthTestActivity a = appSignInThenProfile("0888500015", "5791");
        changePassword(a, "5791", "8642");
        Device.await(() -> !a.busy);
        // A password change in the module must also clear the app's token and send the app back to
        // MainActivity.
        assertFalse(ApiSecrets.hasToken());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Depth-first, ignoring visibility, it returns the first EditText in the tree, or null if
     * there is none.
     */
    private static android.widget.EditText findEdit(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.EditText found = findEdit(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
