/*
 * Routes taps from the auth screen's buttons to AuthTestActivity, choosing the behaviour from the
 * action index fixed at construction. Simple actions forward to an activity method or switch
 * screens. Others first check the activity's shared state (busy, account, signedIn, profile,
 * pendingDialog), then either validate input or build a dialog. The password-change flow spans two
 * actions: action 20 builds the three fields into activity.inputFields and action 22 later reads
 * them back by index, so 20 must run before 22.
 */
package eu.lanlenor.authtest;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.version.CaptchaAuthenticator;

import com.example.taxipro.ClickAction;
import com.example.taxipro.NotificationHelper;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

// One listener class for all buttons of the auth screen; the action index selects the behaviour.
public final class AuthTestActionListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; any value not in 0–26 falls to the default branch,
     * which reloads the profile.
     */
    public final int action;
    public final AuthTestActivity activity;

    public AuthTestActionListener(AuthTestActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        AuthTestActivity a = activity;
        switch (action) {
            case 0:
                a.showLogoutDialog();
                break;
            case 1:
                // Finishes the activity only when ReminderManager reports ready and the launching
                // intent carried "host_page", so control returns to the caller; otherwise the menu
                // is shown in place.
                if (ReminderManager.isReady() && a.getIntent().hasExtra("host_page")) a.finish();
                else a.showScreen(Screen.MENU);
                break;
            case 2:
                a.openReminders();
                break;
            case 3:
                a.showScreen(Screen.MENU);
                break;
            case 4:
                a.chooseGoogleAccount("", false);
                break;
            case 5:
                // Does nothing while a request is running, with no account, or when not signed in.
                if (a.busy || a.account == null || !a.signedIn) break;
                PasswordFieldView panel = new PasswordFieldView(a, AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "Текуща DABG парола"));
                AlertDialog dialog = new AlertDialog.Builder(a)
                        .setTitle(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "СВЪРЖИ С GOOGLE"))
                        .setMessage(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "Свържи Google към този DABG профил. След това ще влизаш и без DABG парола."))
                        .setView(panel)
                        .setPositiveButton(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "ПРОДЪЛЖИ"), null)
                        .setNegativeButton(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "ОТКАЗ"), null)
                        .create();
                // Each new dialog gets its own dismiss and show listeners bound to this panel; the
                // positive button has a null listener in the builder.
                dialog.setOnDismissListener(new DismissClearListener(panel, 0));
                dialog.setOnShowListener(new DialogShowListener(a, dialog, panel));
                dialog.show();
                break;
            case 6:
                String phone;
                try {
                    // normalizePhoneOrDefault signals bad input by throwing; the exception message
                    // is then used as the translation key for the field error.
                    phone = AuthStrings.normalizePhoneOrDefault(a.phoneField.getText().toString());
                } catch (Exception e) {
                    a.phoneField.setError(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), e.getMessage()));
                    break;
                }
                String password = a.passwordField.getText().toString();
                // Uses the same bounds as the new-password check in action 22. length() counts
                // UTF-16 units, so the byte limit can fail first: 50 characters that take 3 UTF-8
                // bytes each give 150 bytes and are rejected, although 4 ≤ 50 ≤ 64. 64 two-byte
                // Cyrillic letters give exactly 128 bytes and pass.
                boolean invalidPasswordLength = password.length() < 4 || password.length() > 64 || password.getBytes(StandardCharsets.UTF_8).length > 128;
                if (invalidPasswordLength) {
                    a.passwordField.setError(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "Въведи парола от 4 до 64 знака."));
                    break;
                }
                // Login only starts after both the phone and the password pass their checks.
                a.runAsync(new CaptchaAuthenticator(a, phone, password));
                break;
            case 7:
                a.startActivity(new Intent(a, SmsRegistrationActivity.class));
                break;
            case 8:
                a.startActivity(new Intent(a, PasswordRecoveryActivity.class).putExtra("phone", a.phoneField.getText().toString()));
                break;
            case 9:
                a.moveTaskToBack(true);
                break;
            case 10:
                a.atMainMenu = false;
                a.showScreen(Screen.MENU);
                break;
            case 11:
                // If no installed app can handle the VIEW intent, startActivity throws
                // ActivityNotFoundException and a message is shown in loginView instead.
                try {
                    Uri webpage = Uri.parse("https://connect.viber.com/business/00000000-0000-0000-0000-000000000000");
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    a.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    a.loginView.showMessage(-19031, "Няма приложение за отваряне на връзката.");
                }
                break;
            case 12:
                a.atMainMenu = true;
                a.showScreen(Screen.MENU);
                break;
            case 13:
                a.showScreen(Screen.PROFILE);
                break;
            case 14:
                // Same guard as action 5; in addition the server profile must report
                // self_delete_supported.
                if (a.busy || a.account == null || !a.signedIn) break;
                JSONObject profile = a.profile;
                if (profile == null || !profile.optBoolean("self_delete_supported")) break;
                com.google.android.gms.internal.firebase_auth_api.StoredSession account = a.account;
                String id = a.profile.optString("id");
                String role = a.profile.optString("role");
                // Super admins and the account with id "1" cannot delete themselves.
                if ("SUPER_ADMIN".equals(role) || "1".equals(id)) break;
                LinearLayout layout = new LinearLayout(a);
                // 1 is LinearLayout.VERTICAL.
                layout.setOrientation(1);
                layout.setPadding(a.dp(20), a.dp(8), a.dp(20), 0);
                layout.addView(a.createTextView(17,
                        "Изтриването е окончателно. Профилът, автомобилът, напомнянията, личните съобщения, приятелските връзки и сесиите ще бъдат премахнати. Постоянният ID и данните за защита от злоупотреби се запазват. Публичните пътни данни могат да останат без име на автора."));
                EditText currentPasswordInput = new EditText(a);
                currentPasswordInput.setHint("Текуща DABG парола");
                currentPasswordInput.setTextColor(-1);
                currentPasswordInput.setHintTextColor(-4601896);
                currentPasswordInput.setTextSize(21.0F);
                currentPasswordInput.setSingleLine(true);
                // 129 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD (128), so
                // the text is masked.
                currentPasswordInput.setInputType(129);
                layout.addView(currentPasswordInput);
                ScrollView scrollView = new ScrollView(a);
                scrollView.addView(layout);
                AlertDialog.Builder builder = new AlertDialog.Builder(a).setTitle("ИЗТРИВАНЕ НА МОЯ ПРОФИЛ").setView(scrollView).setNegativeButton("ОТКАЗ", new ConfirmClickListener(currentPasswordInput, 0)).setPositiveButton("ИЗТРИЙ", null);
                // The Google option only appears when the profile reports google_linked.
                if (a.profile.optBoolean("google_linked")) {
                    builder.setNeutralButton("С GOOGLE", new ResendClickListener(a, currentPasswordInput, account, id));
                }
                a.dialog = builder.create();
                a.dialog.setOnDismissListener(new DismissClearListener(currentPasswordInput, 1));
                a.dialog.show();
                // getButton returns null until the dialog has been shown, so the button changes
                // must come after show().
                a.dialog.getWindow().setDimAmount(0.3f);
                a.dialog.getButton(-1).setTextColor(-48060);
                // Setting the listener on the button view replaces the dialog's own handler, so
                // tapping delete no longer dismisses the dialog automatically; ClickAction
                // receives the password field, account and id.
                a.dialog.getButton(-1).setOnClickListener(new ClickAction(a, currentPasswordInput, account, id, 2));
                break;
            case 15:
                a.openCarForm();
                break;
            case 16:
                a.openReminders();
                break;
            case 17:
                if (!a.ensureProfileChangesSupported()) break;
                a.openProfileForm(Step.REGION);
                break;
            case 18:
                a.showLanguageDialog();
                break;
            case 19:
                a.openProfileForm(Step.NAMES);
                break;
            case 20:
                // pendingDialog being non-null blocks a second password dialog; the dismiss
                // listener set below is the only code here that can clear it.
                if (a.busy || !a.signedIn || a.pendingDialog != null) break;
                LinearLayout layoutContainer = new LinearLayout(a);
                layoutContainer.setOrientation(LinearLayout.VERTICAL);
                layoutContainer.setPadding(a.dp(18), a.dp(8), a.dp(18), a.dp(8));
                // These three fields are shared with action 22, which reads index 0 as the current
                // password, 1 as the new one and 2 as the repeat.
                a.inputFields = new EditText[3];
                String[] hints = new String[]{"Текуща парола", "Нова парола", "Повтори новата парола"};
                for (int i = 0; i < 3; i++) {
                    View view2;
                    // Index 0 reuses PasswordFieldView's own field; indices 1 and 2 are plain
                    // EditTexts set up for new-password entry.
                    if (i != 0) {
                        EditText input = new EditText(a);
                        view2 = input;
                        input.setHint(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), hints[i]));
                        input.setSingleLine(true);
                        // Disabling state saving stops the view system from saving and restoring
                        // the typed text.
                        view2.setSaveEnabled(false);
                        // Autofill APIs exist only from API 26.
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationHelper.enableAutofill(input);
                            input.setAutofillHints("newPassword");
                        }
                        input.setInputType(129);
                        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // Caps typing at 64 characters, the same upper bound that action 22
                        // checks.
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
                        a.inputFields[i] = input;
                    } else {
                        PasswordFieldView panel2 = new PasswordFieldView(a, AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), hints[i]));
                        view2 = panel2;
                        a.inputFields[i] = panel2.passwordField;
                    }
                    layoutContainer.addView(view2);
                }
                a.pendingDialog = new AlertDialog.Builder(a).setTitle(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "СМЯНА НА ПАРОЛА")).setView(layoutContainer).setPositiveButton(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "ЗАПАМЕТИ"), null).setNegativeButton(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "ОТКАЗ"), null).create();
                a.pendingDialog.setOnDismissListener(new DismissResetListener(a, 0));
                a.pendingDialog.setOnShowListener(new ShowButtonListener(a));
                a.pendingDialog.show();
                break;
            case 21:
                if (a.busy || !a.signedIn || !a.ensureProfileChangesSupported()) break;
                // Only when the server profile allows phone change without SMS is the phone-change
                // registration flow started; super_admin tells that activity whether the role is
                // SUPER_ADMIN.
                boolean enabled = a.profile.optBoolean("phone_change_without_sms");
                if (enabled) {
                    Intent intent2 = new Intent(a, SmsRegistrationActivity.class).putExtra("phone_change", true);
                    String role2 = a.profile.optString("role");
                    a.startActivity(intent2.putExtra("super_admin", "SUPER_ADMIN".equals(role2)));
                    break;
                } else {
                    ((TextView) a.menuPanels.languageButton).setText(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "Обнови сървъра за незабавна смяна на телефона."));
                    break;
                }
            case 22:
                // Checks run in this order: the current password must not be empty, the new
                // password must have a valid length, and it must match the repeat. Only the first
                // failure is shown.
                String currentPassword = a.inputFields[0].getText().toString();
                String newPassword = a.inputFields[1].getText().toString();
                if (currentPassword.isEmpty()) {
                    a.inputFields[0].setError(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "Въведи текущата парола."));
                    break;
                } else if (!(newPassword.length() < 4 || newPassword.length() > 64 || newPassword.getBytes(StandardCharsets.UTF_8).length > 128)) {
                    if (!newPassword.equals((a.inputFields[2]).getText().toString())) {
                        a.inputFields[2].setError(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "Паролите не съвпадат."));
                        break;
                    } else {
                        try {
                            JSONObject json = new JSONObject().put("current_password", currentPassword).put("new_password", newPassword);
                            // The dialog is dismissed before the request is sent.
                            a.pendingDialog.dismiss();
                            a.sendProfileAction(json, "password", false);
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                } else {
                    a.inputFields[1].setError(AuthStrings.lookupTranslation(AuthStrings.getSavedLanguageIndex(a), "Невалидна дължина на паролата."));
                    break;
                }
            case 23:
                a.sendProfileAction(new JSONObject(), "cancel_phone", false);
                break;
            case 24:
                a.sendProfileAction(new JSONObject(), "cancel_region", false);
                break;
            case 25:
                a.showScreen(Screen.DIAGNOSTICS);
                break;
            case 26:
                a.showLogoutDialog();
                break;
            // Reached by every action index not listed above.
            default:
                a.reloadProfile();
                break;
        }
    }
}
