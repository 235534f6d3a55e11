/*
 * Shows the car make and plate for editing, filled from the recreation bundle when there is one
 * and otherwise from driver_prefs. The spinner's position maps back to CAR_MAKES by subtracting
 * one, so onSaveInstanceState and save() store the make's own name, never the upper-cased label.
 * save() sends both values from a worker thread. Only after the server accepts does it write them
 * to driver_prefs on the UI thread and close; any failure keeps the screen open with the edits.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.activity.EdgeToEdge;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import eu.lanlenor.authtest.AccountTask;
import eu.lanlenor.authtest.AuthStrings;
import eu.lanlenor.authtest.RegistrationState;
import eu.lanlenor.authtest.SessionEndedException;

import java.util.Locale;

import org.json.JSONObject;

/**
 * НАСТРОЙКИ АВТОМОБИЛ (SettingsMenuActivity tile 3): the driver's car make and plate, saved on the
 * server (vehicle.php, as the account module saves the car) and kept in driver_prefs ("car_make",
 * "car_plate") where the map reads the plate for the car picture. The makes are
 * RegistrationCarActivity's list; the plate is sent upper-cased without spaces, as registration
 * stores it. Back leaves without saving.
 */
public class CarSettingsActivity extends BaseActivity {
    public Spinner makeSpinner;
    public EditText plateInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        SharedPreferences prefs = getSharedPreferences("driver_prefs", MODE_PRIVATE);
        // The bundle wins so edits not yet saved survive a rotation; driver_prefs only fills a
        // fresh start.
        String make = savedInstanceState == null ? prefs.getString("car_make", "")
                : savedInstanceState.getString("car_make", "");
        String plate = savedInstanceState == null ? prefs.getString("car_plate", "")
                : savedInstanceState.getString("car_plate", "");

        OverlayPanel panel = new OverlayPanel(this, "НАСТРОЙКИ АВТОМОБИЛ", this::finish,
                R.drawable.ic_save, this::save, "Запази");

        // Position 0 clears the make; the rest follow CAR_MAKES.
        String[] options = new String[RegistrationCarActivity.CAR_MAKES.length + 1];
        options[0] = "Без избор";
        int selected = 0;
        for (int i = 0; i < RegistrationCarActivity.CAR_MAKES.length; i++) {
            options[i + 1] = RegistrationCarActivity.CAR_MAKES[i].toUpperCase(Locale.ROOT);
            // Only an exact match selects a make; a stored make that is not in the list, or
            // differs in case, leaves "Без избор" selected, and saving then stores an empty make.
            if (RegistrationCarActivity.CAR_MAKES[i].equals(make)) selected = i + 1;
        }
        makeSpinner = new Spinner(this);
        // The closed spinner uses the app's spinner_item layout; the open list uses the platform's
        // dropdown item.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        makeSpinner.setAdapter(adapter);
        makeSpinner.setSelection(selected);
        makeSpinner.setContentDescription("Марка");

        plateInput = new EditText(this);
        plateInput.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        plateInput.setTextColor(Color.WHITE);
        plateInput.setHintTextColor(0xFF999999);
        plateInput.setTextSize(22);
        plateInput.setHint("Регистрационен номер");
        plateInput.setSingleLine(true);
        plateInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // The 12-character limit counts spaces, which save() removes before sending.
        plateInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        plateInput.setText(plate);
        plateInput.setBackground(new RoundedBackgroundDrawable(this));
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        plateInput.setPadding(pad, pad, pad, pad);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, pad / 2, 0, pad / 2);
        panel.topContent.addView(makeSpinner, params);
        // Copied so each child holds its own layout params object.
        panel.topContent.addView(plateInput, new LinearLayout.LayoutParams(params));
        setContentView(panel);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        int position = makeSpinner.getSelectedItemPosition();
        // Position 0, or -1 when nothing is selected, gives an empty make; position 3 gives
        // CAR_MAKES[2].
        state.putString("car_make", position <= 0 ? "" : RegistrationCarActivity.CAR_MAKES[position - 1]);
        state.putString("car_plate", plateInput.getText().toString());
    }

    /**
     * Saves both values on the server, then stores them and closes; "CA 1234 AB" is sent as
     * "CA1234AB". The server's refusal is shown; an ended session signs the driver out.
     */
    public final void save() {
        int position = makeSpinner.getSelectedItemPosition();
        String make = position <= 0 ? "" : RegistrationCarActivity.CAR_MAKES[position - 1];
        // Only plain spaces are removed; Locale.ROOT keeps the upper-casing the same in every
        // device locale.
        String plate = plateInput.getText().toString().replace(" ", "").toUpperCase(Locale.ROOT);
        SharedPreferences prefs = getSharedPreferences("driver_prefs", MODE_PRIVATE);
        // Read on the UI thread before the worker starts; this same token is the one handed to the
        // sign-out when the session has ended.
        String token = ApiSecrets.token;
        new Thread(() -> {
            RegistrationState state;
            try {
                StoredSession account = new StoredSession(AuthStrings.normalizePhoneOrDefault(prefs.getString("phone", "")), token);
                state = new AccountTask(null, account,
                        new JSONObject().put("car_make", make).put("car_plate", plate), null, 1).run();
            } catch (SessionEndedException e) {
                ApiErrorHelper.handleSessionError(this, token);
                return;
            } catch (Exception e) {
                ApiErrorHelper.postToast(this, "Записът на сървъра не е потвърден. Опитай отново.");
                return;
            }
            runOnUiThread(() -> {
                if (!state.active) {
                    // The state's phone field carries its message.
                    ApiErrorHelper.postToast(this, state.phone);
                    return;
                }
                // Written only after the server accepted, so driver_prefs never holds values the
                // server refused.
                prefs.edit()
                        .putString("car_make", make)
                        .putString("car_plate", plate)
                        .apply();
                // Closes only on success; every failure path returns earlier and leaves the screen
                // with the driver's edits.
                finish();
            });
        }, "TaxiPro-car").start();
    }
}
