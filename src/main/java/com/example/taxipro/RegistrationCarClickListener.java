/*
 * Serves every button of the car registration screen from one listener, branching on the action
 * fixed at construction. Action 0 closes the screen. Action 1 saves the chosen make, the plate and
 * the owner phone, hides the keyboard and opens the reminders step. Any other action shows a
 * dialog for picking the car make.
 */
package com.example.taxipro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/** Click handlers of the car registration screen, selected by action. */
public final class RegistrationCarClickListener implements View.OnClickListener {
    public final int action;
    public final RegistrationCarActivity activity;

    public RegistrationCarClickListener(RegistrationCarActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View ignored) {
        RegistrationCarActivity current = activity;
        switch (action) {
            case 0: {
        String[] carMakes = RegistrationCarActivity.CAR_MAKES;
        current.finish();
        return;
            }
            case 1: {
        // The plate is stored without spaces, so "CA 1234 AB" becomes "CA1234AB". The owner phone
        // is copied from the stored "phone", or "" when that is absent.
        current.prefs.edit()
                .putString(
                        "car_make",
                        current.make
                )
                .putString(
                        "car_plate",
                        current.plateInput.getText()
                                .toString()
                                .replace(" ", "")
                )
                .putString(
                        "car_owner_phone",
                        current.prefs.getString(
                                "phone",
                                ""
                        )
                )
                .apply();

        ((InputMethodManager) current.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(current.plateInput.getWindowToken(), 0);
        // apply() writes to disk in the background, but later reads of these preferences already
        // see the new values.
        current.startActivity(
                new Intent(current, RegistrationRemindersActivity.class)
        );
        return;
            }
            default: {
        String[] carMakes = RegistrationCarActivity.CAR_MAKES;
        // The first entry clears the selection; the rest are the makes in upper case.
        String[] options = new String[26];
        options[0] = "Без избор";
        // Exactly the first 25 makes are copied into slots 1 to 25. CAR_MAKES needs at least 25
        // entries, and any extra ones are not offered. Locale.ROOT keeps upper-casing independent
        // of the device language.
        for (int index = 0; index < 25; index++) {
            options[index + 1] = carMakes[index].toUpperCase(Locale.ROOT);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(current, android.R.style.Theme_Material_Dialog_Alert);
        // The adapter uses the builder's themed context so its rows match the dialog theme.
        ChoiceListAdapter adapter = new ChoiceListAdapter(current, builder.getContext(), options);
        builder.setTitle("МАРКА")
                .setAdapter(adapter, new RegistrationCarDialogListener(0, current))
                .show();
        return;
            }
        }
    }
}
