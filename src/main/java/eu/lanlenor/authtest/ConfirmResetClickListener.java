/*
 * Handles the logout and language confirmation dialogs of the main auth activity. Kind 0 queues a
 * LogoutTask in mode 1 for the stored account. Any other kind switches the language, relabels the
 * four menu sections, the login screen and any existing car or reminders form, then refreshes the
 * UI and closes the dialog.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Kind 0 logs out the current account; any other kind applies the chosen language
 * and resets the login screen.
 */
public final class ConfirmResetClickListener implements DialogInterface.OnClickListener {
    public final AuthTestActivity activity;
    public final int kind;

    public ConfirmResetClickListener(AuthTestActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AuthTestActivity a = this.activity;
        switch(kind) {
        case 0:
                com.google.android.gms.internal.firebase_auth_api.StoredSession account = a.account;
                // Nothing happens when no account is stored; mode 1 makes LogoutTask log out on
                // the server and check the end of the session through whoami.
                if(account != null) a.runAsync(new LogoutTask(a, account, 1));
                break;
        default:
                // which is the picked item position; the same value indexes AuthStrings.LANG_CODES
                // below, so the dialog's item order must match that array.
                AuthStrings.setLanguage(a, which);
                AuthMenuViews v = a.menuPanels;
                View[] views = {(LinearLayout) v.mainMenuSection, (LinearLayout) v.profileSection, (LinearLayout) v.checksSection, (LinearLayout) v.sessionSection};
                for(View ly : views) AuthMenuViews.refreshLabels(ly);
                a.loginView.refreshTexts();
                a.statusText.setText("");
                AuthScreenView ls = a.loginView;
                ls.showMessage(-19031, "");
                RegistrationView form;
                form = a.carForm;
                if(form != null) {
                    // The form's index is looked up from the language code rather than taken from
                    // which, so it follows getLanguageIndex's ordering.
                    form.languageIndex = AuthStrings.getLanguageIndex(AuthStrings.LANG_CODES[which]);
                    form.refreshTexts();
                }
                form = a.remindersForm;
                if(form != null) {
                    form.languageIndex = AuthStrings.getLanguageIndex(AuthStrings.LANG_CODES[which]);
                    form.refreshTexts();
                }
                // Runs after every label is refreshed; the dialog is dismissed last.
                a.updateUi(false);
                dialog.dismiss();
        }
    }
}
