/*
 * Walks the registration screens the way a driver does, feeding each started intent into the next
 * activity and checking what each screen stores. It covers the phone step's language, country,
 * validation and saved draft; the full phone path through code, role, region, names, password,
 * car, the account module's wizard and a first sign-in; and the reminders and disclaimer without
 * that module. The Google path signs in through the real sign-in hub activity, then either links
 * to an existing driver by password or continues with a new phone and skips the password. Shared
 * preferences files such as registration_draft carry data between the screens.
 */
package com.example.taxipro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import eu.lanlenor.authtest.RegistrationView;
import eu.lanlenor.authtest.SmsRegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The registration screens from the login screen, as a new driver goes through them, and the Google path
 * against the stand-in backend (seeded driver 101, phone 0888123456, password 2468).
 */
@RunWith(BackendTestRunner.class)
public class RegistrationTest {

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // Builds whichever activity the intent names, with that same intent, so extras set by the
        // previous screen reach the next one; the cast is unchecked and fails only at the caller's
        // assignment.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static Intent nothingStarted(Activity activity) {
        // Runs posted main-looper work first so a launch queued by a click is not missed; a null
        // result means the screen started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Picks an entry of the list dialog that is showing. */
    private static void pick(int position) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The showing dialog may be a framework or an AppCompat AlertDialog; any other dialog type
        // fails the cast.
        ListView list = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((androidx.appcompat.app.AlertDialog) d).getListView();
        list.performItemClick(null, position, position);
        // Idles so the dialog's item handler has updated the screen before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(Activity a, String name) {
        // Mode 0 is Context.MODE_PRIVATE.
        return a.getSharedPreferences(name, 0);
    }

    @Test
    public void thePhoneStepPicksLanguageAndCountryNeedsNineDigitsAndGoesBackToTheLoginScreen() throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This login button opens the phone step, which is then built from the exact intent the
        // login started.
        login.findViewById(R.id.editCountName).performClick();
        RegistrationPhoneActivity phone = open(Device.nextStarted(login));
        phone.languageView.performClick();
        // Entry 1 is the language that gives the English hint checked below.
        pick(1);
        phone.countryView.performClick();
        // Entry 6 of the country list is Germany, so the dial code becomes +49.
        pick(6);
        assertEquals("Phone number", phone.phoneField.getHint().toString());
        assertTrue(phone.countryView.getText().toString().contains("Germany (+49)"));
        phone.phoneField.setText("08881234");
        // Eight digits keep the save button disabled, and a click on it still starts nothing.
        assertFalse(phone.saveButton.isEnabled());
        phone.saveButton.performClick();
        assertNull(nothingStarted(phone));
        phone.phoneField.setText("0888123457");
        // Going back must save the typed number and the dial code as a draft and return to the
        // login screen.
        phone.onBackPressed();
        assertEquals(MainActivity.class.getName(), Device.nextStarted(phone).getComponent().getClassName());

        // The draft comes back, and nine digits go on to the access code.
        RegistrationPhoneActivity again = Robolectric.buildActivity(RegistrationPhoneActivity.class).setup().get();
        // A fresh activity with no intent extras reads the number and dial code back from
        // registration_draft.
        assertEquals("0888123457", again.phoneField.getText().toString());
        assertEquals("+49", prefs(again, "registration_draft").getString("dial_code", ""));
        again.saveButton.performClick();
        assertEquals(RegistrationCodeActivity.class.getName(), Device.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void aNewDriverGoesFromTheCodeToTheCarSignsUpInTheAccountModuleAndSignsInWithTheChosenPassword() throws Exception {
        // The activity is only built, not set up, to get a Context for writing the draft phone
        // that the code step reads.
        prefs(Robolectric.buildActivity(MainActivity.class).get(), "registration_draft").edit().putString("phone", "0899111222").commit();
        RegistrationCodeActivity code = Robolectric.buildActivity(RegistrationCodeActivity.class).setup().get();
        // Continue stays disabled until a code is typed.
        assertFalse(code.continueButton.isEnabled());
        code.codeInput.setText("1234");
        code.continueButton.performClick();
        RegistrationRoleActivity role = open(Device.nextStarted(code));
        // Selecting with no role toggled starts nothing; only after the taxi toggle does select
        // move on.
        role.selectButton.performClick();
        assertNull(nothingStarted(role));
        role.taxiToggle.performClick();
        role.selectButton.performClick();
        Registration1 region = open(Device.nextStarted(role));
        // Region 3 and then municipality 1 give the values checked later in MyPrefs; each
        // selection is idled so the municipality list has been refilled before it is used.
        region.regionSpinner.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        region.municipalitySpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        region.saveButton.performClick();
        Registration2 names = open(Device.nextStarted(region));
        names.firstNameInput.setText("Мария");
        names.lastNameInput.setText("Иванова");
        names.nextButton.performClick();
        Registration3 password = open(Device.nextStarted(names));

        // A mismatch or an empty password is refused; back keeps the names.
        password.passwordInput.setText("1357");
        // The two fields differ, so next must start nothing.
        password.repeatPasswordInput.setText("1358");
        password.nextButton.performClick();
        assertNull(nothingStarted(password));
        password.passwordInput.setText("");
        password.repeatPasswordInput.setText("");
        // Empty passwords disable next instead of showing an error.
        assertFalse(password.nextButton.isEnabled());
        password.onBackPressed();
        // Back from the password step reopens the names step with the names kept.
        Registration2 namesAgain = open(Device.nextStarted(password));
        assertEquals("Иванова", namesAgain.lastNameInput.getText().toString());
        namesAgain.nextButton.performClick();
        password = open(Device.nextStarted(namesAgain));
        password.passwordInput.setText("1357");
        password.repeatPasswordInput.setText("1357");
        password.nextButton.performClick();
        RegistrationCarActivity car = open(Device.nextStarted(password));
        SharedPreferences profile = prefs(car, "MyPrefs");
        // By the car step the profile in MyPrefs holds the phone, first name, region, municipality
        // and the phone auth provider, joined here into one string.
        assertEquals("0899111222 Мария Варна Аврен phone", profile.getString("phone", "") + " " + profile.getString("f_name", "")
                + " " + profile.getString("region", "") + " " + profile.getString("obchtina", "") + " " + profile.getString("auth_provider", ""));

        car.makeView.performClick();
        // Entry 5 of the make list is the make shown as DACIA.
        pick(5);
        car.plateInput.setText("ca 1234 вх!");
        assertEquals("DACIA  ▾", car.makeView.getText().toString());
        // The plate field uppercases as it is typed and drops characters that are not allowed,
        // here the exclamation mark.
        assertEquals("CA 1234 ВХ", car.plateInput.getText().toString());
        car.saveButton.performClick();
        Intent reminders = Device.nextStarted(car);
        // The draft keeps the make as a plain name and the plate with its spaces removed.
        assertEquals("Dacia CA1234ВХ", prefs(car, "registration_draft").getString("car_make", "") + " "
                + prefs(car, "registration_draft").getString("car_plate", ""));
        // The account module is joined (GlobalClass) and nobody is signed in: its signup takes the chain's draft.
        Activity handOver = Robolectric.buildActivity(RegistrationRemindersActivity.class, reminders).setup().get();
        // With the account module present, the reminders screen only hands over and finishes,
        // starting the module's signup wizard.
        assertTrue(handOver.isFinishing());
        SmsRegistrationActivity wizard = open(Device.nextStarted(handOver));
        RegistrationView form = wizard.registrationView;
        // The wizard's form is prefilled from the chain's draft: phone, first name, municipality
        // as city, and car make.
        assertEquals("0899111222 Мария Аврен Dacia", form.phoneField.getText() + " " + form.firstNameField.getText() + " "
                + form.cityName() + " " + form.carMakeField.getText());
        // Moves the wizard from its first step to the role step.
        wizard.next();
        // The role step offers all five roles: a tap picks one, and the driver stays with TAXI.
        for (View tile : form.roleButtons) assertTrue(String.valueOf(tile.getContentDescription()), tile.isShown());
        // Tile 3 maps to TRUCK in the form's JSON; tile 1 then selects TAXI again.
        form.roleButtons[3].performClick();
        assertEquals("TRUCK", form.toJson().getString("driving_role"));
        form.roleButtons[1].performClick();
        // Three steps reach the password page and three more reach the last step.
        for (int i = 0; i < 3; i++) wizard.next();
        form.passwordField.setText("1357");
        form.confirmPasswordField.setText("1357");
        for (int i = 0; i < 3; i++) wizard.next();
        // Advances the main looper clock by six seconds so delayed work posted by the wizard runs
        // before the final step.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        wizard.next();
        assertEquals(eu.lanlenor.authtest.AuthTestActivity.class.getName(), Device.nextStarted(wizard).getComponent().getClassName());

        // The new driver signs in to the app with the chosen phone and password.
        MainActivity login = Device.submitLogin("0899111222", "1357");
        // Signing in with the new phone and password reaches the welcome screen and stores the
        // first name and the municipality as city.
        assertEquals(WelcomeActivity.class.getName(), Device.nextStarted(login).getComponent().getClassName());
        assertEquals("Мария Аврен", prefs(login, "driver_prefs").getString("f_name", "") + " " + prefs(login, "driver_prefs").getString("city", ""));
    }

    @Test
    public void withoutTheAccountModuleTheRemindersRefuseABadDateThenTheDisclaimerIsAccepted() throws Exception {
        // Clearing the callbacks leaves no account module, so the reminders screen handles saving
        // itself.
        eu.lanlenor.authtest.ReminderManager.callbacks = null;
        RegistrationRemindersActivity reminders = Robolectric.buildActivity(RegistrationRemindersActivity.class).setup().get();
        // 31.02 is not a real date, so it must be refused; dateFields[4] is the first personal
        // reminder.
        reminders.dateFields[0].setText("31.02.2027");
        reminders.dateFields[4].setText("15.03.2027");
        reminders.nameFields[0].setText("Застраховка");
        // The save action sits on the OverlayPanel that is the first child of the content root.
        View save = ((OverlayPanel) ((android.view.ViewGroup) reminders.findViewById(android.R.id.content)).getChildAt(0)).actionButton;
        save.performClick();
        // The bad date gets an error, nothing starts, and no reminder is stored.
        assertNotNull(reminders.dateFields[0].getError());
        assertNull(nothingStarted(reminders));
        assertFalse(prefs(reminders, "local_expiry_reminders").contains("driver_certificate"));

        reminders.dateFields[0].setText("30.06.2027");
        save.performClick();
        SharedPreferences stored = prefs(reminders, "local_expiry_reminders");
        // Dates typed as day.month.year are stored as year-month-day.
        assertEquals("2027-06-30", stored.getString("driver_certificate", ""));
        // The personal reminder's title comes from nameFields[0] and is stored under its own key.
        assertEquals("2027-03-15 Застраховка", stored.getString("personal_reminder_1", "") + " "
                + stored.getString("personal_reminder_1_title", ""));
        RegistrationDisclaimerActivity disclaimer = open(Device.nextStarted(reminders));
        disclaimer.acceptButton.performClick();
        Intent login = Device.nextStarted(disclaimer);
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly CLEAR_TOP and SINGLE_TOP so an existing login screen is
        // reused.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, login.getFlags());
        // Accepting records version 1 of the notice as accepted.
        assertEquals(1, prefs(disclaimer, "local_registration_notice").getInt("accepted_version", 0));
    }

    /** Registration2 of a Google registration, with the phone of the earlier steps. */
    private static Registration2 googleNames(String account, String phone) throws Exception {
        MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Adds a Google account to the shadow AccountManager so the sign-in hub has an account to
        // pick.
        shadowOf(android.accounts.AccountManager.get(login)).addAccount(new android.accounts.Account(account, "com.google"));
        login.findViewById(R.id.editPoiName).performClick();
        // The Google button starts the sign-in chooser, which is then run as the real
        // SignInHubActivity and its result fed back to the login screen.
        Intent chooser = shadowOf(login).getNextStartedActivity();
        Activity hub = Robolectric.buildActivity(
                com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class, chooser).setup().get();
        shadowOf(login).receiveResult(chooser, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        assertEquals(RegistrationPhoneActivity.class.getName(), Device.nextStarted(login).getComponent().getClassName());
        GlobalClass app = (GlobalClass) login.getApplication();
        assertEquals("google", app.authProvider);
        // A successful Google sign-in leaves the provider and a non-empty Google id on the
        // application object and opens the phone step.
        assertFalse(app.googleId.isEmpty());

        // Writes the draft the earlier steps would have left, so the names step can be started
        // directly.
        prefs(login, "registration_draft").edit().putString("phone", phone)
                .putString("region", "София").putString("municipality", "Столична община").commit();
        Registration2 names = Robolectric.buildActivity(Registration2.class).setup().get();
        names.firstNameInput.setText("Иван");
        names.lastNameInput.setText("Петров");
        // The caller checks what this click leads to, which depends on whether the phone is
        // already registered.
        names.nextButton.performClick();
        return names;
    }

    @Test
    public void aGoogleAccountTheServerDoesNotKnowLinksToTheDriverWithThatPhoneAndOpensTheMenu() throws Exception {
        Registration2 names = googleNames("link.test@gmail.com", "0888123456");
        // The phone belongs to an existing driver, so a dialog asks for that driver's password
        // before linking.
        Device.until(() -> ShadowDialog.getLatestDialog() != null);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's password field is found by walking its views, since it has no reference the
        // test can read.
        EditText password = (EditText) findEdit(dialog.getWindow().getDecorView());
        password.setText("1111");
        Dialog first = dialog;
        // A wrong password closes this dialog and shows the server's error on the names screen.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Device.until(() -> names.errorView.getText().length() > 0);
        assertEquals("Грешен телефон или парола.", names.errorView.getText().toString());

        names.nextButton.performClick();
        // Next shows a new dialog instance, so the wait compares against the first one rather than
        // checking for null.
        Device.until(() -> ShadowDialog.getLatestDialog() != first);
        dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findEdit(dialog.getWindow().getDecorView())).setText("2468");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(menu.class.getName(), Device.nextStarted(names).getComponent().getClassName());
        // Linking signs the driver in: a token of tp1_ plus 64 hex digits, and the seeded driver's
        // id in driver_prefs.
        assertTrue(ApiSecrets.token.matches("tp1_[a-f0-9]{64}"));
        assertEquals("101", prefs(names, "driver_prefs").getString("id", ""));
    }

    private static View findEdit(View v) {
        // Depth-first search that returns the first EditText found, or null if the tree has none.
        if (v instanceof EditText) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aGoogleRegistrationWithAFreePhoneSkipsThePassword() throws Exception {
        Registration2 names = googleNames("free.test@gmail.com", "0899777666");
        Intent intent = Device.nextStarted(names);
        assertEquals(Registration3.class.getName(), intent.getComponent().getClassName());
        Registration3 password = open(intent);
        // With a phone no driver uses, the password step hides its field and next goes straight to
        // the car step.
        assertEquals(View.GONE, password.passwordInput.getVisibility());
        password.nextButton.performClick();
        assertEquals(RegistrationCarActivity.class.getName(), Device.nextStarted(password).getComponent().getClassName());
        // The profile stores the application's Google id and the google provider.
        assertEquals(((GlobalClass) password.getApplication()).googleId + " google", prefs(password, "MyPrefs").getString("google_id", "") + " "
                + prefs(password, "MyPrefs").getString("auth_provider", ""));
    }

    @Test
    public void theExitMenuOpensTheAccountExitScreenWhoseHelpButtonCloses() throws Exception {
        ExitMenu exitMenu = Robolectric.buildActivity(ExitMenu.class).setup().get();
        // The account button opens the account exit screen, whose help button finishes it.
        exitMenu.findViewById(R.id.account_button).performClick();
        ExitAccount account = open(Device.nextStarted(exitMenu));
        account.findViewById(R.id.help_button).performClick();
        assertTrue(account.isFinishing());
        // The back button finishes the exit menu itself.
        exitMenu.findViewById(R.id.back_button).performClick();
        assertTrue(exitMenu.isFinishing());
    }
}
