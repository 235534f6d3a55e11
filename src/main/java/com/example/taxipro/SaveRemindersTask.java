/*
 * Runnable for the reminders screen: mode 0 just closes it, and any other mode checks and saves
 * its six reminder dates. Saving writes the normalized dates, plus titles for the last two, to the
 * local_expiry_reminders preferences. It then either finishes or moves on to the disclaimer
 * screen.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

public final class SaveRemindersTask implements Runnable {

    public final RegistrationRemindersActivity activity;

    public final int mode;

    public SaveRemindersTask(RegistrationRemindersActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    private final void doSave() {
        String[] normalized = new String[6];
        View firstBad = null;
        for (int i = 0; i < 6; i++) {
            EditText[] dateFields = activity.dateFields;
            String raw = dateFields[i].getText().toString().trim();
            // An empty field is stored as an empty string. A filled field must parse, and a null
            // result marks it invalid.
            String n = raw.isEmpty() ? "" : FormUtils.parseBulgarianDate(raw);
            normalized[i] = n;
            // Errors are set or cleared on every field in one pass, and only the first invalid
            // field takes focus. Nothing is saved while any field is invalid.
            dateFields[i].setError(n == null ? "Въведете валидна дата ДД.ММ.ГГГГ" : null);
            if (n == null && firstBad == null) firstBad = dateFields[i];
        }
        if (firstBad != null) {
            firstBad.requestFocus();
            return;
        }
        SharedPreferences.Editor e = activity.getSharedPreferences("local_expiry_reminders", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < 6; i++) {
            String[] reminderKeys = RegistrationRemindersActivity.reminderKeys;
            e.putString(reminderKeys[i], normalized[i]);
            // the last two reminders also carry a user-entered title
            if (i >= 4)
                e.putString(reminderKeys[i] + "_title", activity.nameFields[i - 4].getText().toString().trim());
        }
        e.apply();
        // When opened for editing, the screen just closes; otherwise the flow continues to the
        // disclaimer.
        if (activity.getIntent().getBooleanExtra("edit_reminders", false)) {
            activity.finish();
        } else {
            activity.startActivity(new Intent(activity, RegistrationDisclaimerActivity.class));
        }
    }

    @Override public final void run() {
        switch (mode) {
            case 0: {
                activity.finish();
                break;
            }
            default: {
                doSave();
                break;
            }
        }
    }
}
