/*
 * Builds the phone-number registration screen in code: language and country pickers, a digits-only
 * phone field and back/save image buttons inside a RootLayout with an insets listener. Language,
 * country and phone drafts are read from registration_draft on create and written back by
 * savePreferences, which also stores the derived language code, ISO country code and dial code.
 * updateSubmitState gates the save button on the number format, and proceedToCode checks that gate
 * before putting the phone on GlobalClass and opening the code screen. refreshLabels rebuilds
 * every visible string for the current language and country indexes.
 */
package com.example.taxipro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import java.util.Locale;

import androidx.core.view.ViewCompat;

// Телефонен номер
public class RegistrationPhoneActivity extends BaseActivity {
    /**
     * languageNames and languageCodes are parallel and share languageIndex, and countryCodes and
     * dialCodes are parallel and share countryIndex, so an entry must sit at the same position in
     * both arrays of a pair.
     */
    public static final String[] languageNames = {
            "БЪЛГАРСКИ",
            "ENGLISH",
            "РУССКИЙ"
    };

    public static final String[] languageCodes = {
            "bg",
            "en",
            "ru"
    };

    public static final String[] countryCodes = {
            "BG",
            "GR",
            "RO",
            "TR",
            "RS",
            "MK",
            "DE",
            "GB"
    };

    public static final String[] dialCodes = {
            "+359",
            "+30",
            "+40",
            "+90",
            "+381",
            "+389",
            "+49",
            "+44"
    };

    /**
     * registration_draft holds the in-progress registration; RegistrationRoleActivity reads the
     * language_code written here from the same file.
     */
    public SharedPreferences prefs;

    public TextView languageView;
    public TextView countryView;
    public ImageButton saveButton;
    public EditText phoneField;
    public TextView infoText;

    public int languageIndex;
    public int countryIndex;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        prefs = getSharedPreferences("registration_draft", MODE_PRIVATE);

        languageIndex = prefs.getInt("language", 0);

        // A stored index outside the array, for example 5 with three languages, would otherwise
        // throw when refreshLabels indexes its arrays.
        if (languageIndex < 0 || languageIndex >= languageNames.length) {
            languageIndex = 0; // първи език БГ, докато не е избран друг
        }

        countryIndex = prefs.getInt("country", 0);

        if (countryIndex < 0 || countryIndex >= countryCodes.length) {
            countryIndex = 0;   // първа страна България, докато не е избрана друга
        }

        RootLayout root = new RootLayout(this, 7);
        root.setBackgroundColor(Color.BLACK);
        root.setFocusableInTouchMode(true);
        setContentView(root);

        InsetsListener insetsListener = new InsetsListener(17);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);

        Typeface font = Typeface.createFromAsset(
                getAssets(),
                "montserrat_bold.ttf"
        );

        // ---------- BACK ----------
        ImageButton backButton = new ImageButton(this);
        backButton.setImageResource(R.drawable.back);
        backButton.setBackgroundColor(Color.BLACK);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setPadding(0, 0, 0, 0);
        backButton.setContentDescription("Назад");
        // One listener class serves all four clickable views; the number tells them apart: 0 back,
        // 1 save, 2 language, 3 country.
        backButton.setOnClickListener(new PhoneDialogClickListener(this, 0));

        // ---------- SUBMIT ----------
        saveButton = new ImageButton(this);
        saveButton.setImageResource(R.drawable.save);
        saveButton.setBackgroundColor(Color.BLACK);
        saveButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        saveButton.setPadding(0, 0, 0, 0);
        saveButton.setContentDescription("Запази и продължи");
        saveButton.setOnClickListener(new PhoneDialogClickListener(this, 1));

        languageView = createStyledTextView(font);
        countryView = createStyledTextView(font);

        languageView.setOnClickListener(new PhoneDialogClickListener(this, 2));
        countryView.setOnClickListener(new PhoneDialogClickListener(this, 3));

        // ---------- PHONE FIELD ----------
        phoneField = new EditText(this);
        phoneField.setTypeface(font);
        phoneField.setSingleLine(true);
        phoneField.setTextColor(Color.WHITE);
        phoneField.setHintTextColor(0xFFAAAAAA);
        phoneField.setGravity(Gravity.CENTER);
        phoneField.setIncludeFontPadding(false);

        // Даваме 0123456789 за да не позволяваме интервали, + и тирета
        phoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneField.setKeyListener(android.text.method.DigitsKeyListener.getInstance("0123456789"));
        // setKeyListener also resets the field's input type from the listener, so the number type
        // is set again here to keep the numeric keyboard without replacing the digits-only
        // listener.
        phoneField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        phoneField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        GradientDrawable fieldBackground = new GradientDrawable();
        fieldBackground.setColor(0xFF191B1C);
        phoneField.setBackground(fieldBackground);

        // Autofill hints exist only from API 26 (O); older devices go without the hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            phoneField.setAutofillHints(View.AUTOFILL_HINT_PHONE);
        }

        // The draft number is restored before the watcher is attached, so this initial setText
        // doesn't trigger it.
        phoneField.setText(prefs.getString("phone", ""));

        phoneField.addTextChangedListener(new SwitchTextWatcher(5, this));

        phoneField.setOnEditorActionListener(new EditorActionHandler(4, this));

        // ---------- INFO ----------
        infoText = new TextView(this);
        infoText.setTypeface(font);
        infoText.setTextColor(Color.WHITE);
        infoText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // ---------- EMPTY TEXT ----------
        TextView adsPlaceholder = new TextView(this);
        adsPlaceholder.setTypeface(font);
        adsPlaceholder.setTextColor(0xFF888888);
        adsPlaceholder.setGravity(Gravity.CENTER);
        adsPlaceholder.setText("");

        // ---------- ADD ----------
        root.addView(backButton);
        root.addView(saveButton);
        root.addView(languageView);
        root.addView(countryView);
        root.addView(phoneField);
        root.addView(infoText);
        root.addView(adsPlaceholder);

        // Both run only after every view exists, because they write into languageView,
        // countryView, phoneField, infoText and saveButton.
        refreshLabels();
        updateSubmitState();
    }

    @Override
    public final void onBackPressed() {
        // The draft is saved before leaving, so the choices survive the trip to MainActivity;
        // finish then removes this screen.
        savePreferences();

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public final void proceedToCode() {
        // The button's enabled flag is the validity gate set by updateSubmitState, so any caller
        // is refused while the number has fewer than nine digits.
        if (!saveButton.isEnabled()) {
            return;
        }

        savePreferences();
        GlobalClass global = (GlobalClass) getApplication();
        // Only the national digits go to GlobalClass; the dial code is stored separately in
        // preferences by savePreferences.
        global.phone = phoneField.getText().toString();

        Intent intent = new Intent(this, RegistrationCodeActivity.class);
        startActivity(intent);
        finish();
    }

    public final void refreshLabels() {
        // Each of the three arrays is indexed by languageIndex, in the same order as languageNames
        // (bg, en, ru).
        String[] languagePrefixes = {
                "ЕЗИК: ",
                "LANGUAGE: ",
                "ЯЗЫК: "
        };

        String[] phoneHints = {
                "Телефонен номер",
                "Phone number",
                "Номер телефона"
        };

        String[] phoneNote = {
                "Въведете телефонния си\nномер",
                "Enter your phone\nnumber",
                "Введите свой номер\nтелефона"
        };

        languageView.setText(languagePrefixes[languageIndex] + languageNames[languageIndex] + "  ▾");
        countryView.setText(formatCountryLabel(countryIndex) + "  ▾");
        // Описанието за достъпност е без стрелката
        countryView.setContentDescription(formatCountryLabel(countryIndex));
        phoneField.setHint(phoneHints[languageIndex]);
        infoText.setText(phoneNote[languageIndex]);
    }

    public final String formatCountryLabel(int index) {
        String countryCode = countryCodes[index];

        // The flag is built from regional indicator symbols: each ISO letter maps to U+1F1E6 plus
        // its offset from 'A'. For "BG", 'B' gives U+1F1E7 and 'G' gives U+1F1EC, and the pair
        // renders as a flag where the font supports it. The code must be two uppercase letters.
        String flag = new String(Character.toChars(0x1F1E6 + countryCode.charAt(0) - 'A')) +
                new String(Character.toChars(0x1F1E6 + countryCode.charAt(1) - 'A'));

        Locale countryLocale = new Locale("", countryCode);

        // The country name is shown in the selected app language, not the device language: "DE"
        // with "en" gives Germany, so the label reads flag + "  Germany (+49)".
        String countryName = countryLocale.getDisplayCountry(
                new Locale(languageCodes[languageIndex])
        );

        return flag + "  " + countryName + " (" + dialCodes[index] + ")";
    }

    public final TextView createStyledTextView(Typeface font) {
        TextView tv = new TextView(this);

        tv.setTypeface(font);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setIncludeFontPadding(false);
        tv.setSingleLine(true);
        // Long labels are cut in the middle, which keeps both the leading flag and the trailing
        // arrow visible.
        tv.setEllipsize(android.text.TextUtils.TruncateAt.MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFF191B1C);
        tv.setBackground(drawable);
        tv.setFocusable(true);
        tv.setClickable(true);

        return tv;
    }

    public final void updateSubmitState() {
        String value = phoneField.getText().toString();
        // Requires nine or more characters, all digits: "12345678" disables the button,
        // "123456789" enables it, and an empty field disables it. The key listener already limits
        // input to digits, so in practice the length decides.
        boolean enabled = value.matches("[0-9]{9,}");

        saveButton.setEnabled(enabled);
        // The alpha mirrors the enabled flag: 1.0 when enabled and 0.4 when disabled.
        saveButton.setAlpha(enabled ? 1.0f : 0.4f);
    }

    public final void savePreferences() {
        // Indexes are saved for restoring this screen, and the derived codes for later screens;
        // apply updates the in-memory values at once but writes to disk asynchronously.
        SharedPreferences.Editor editor = prefs.edit()
                .putInt("language", languageIndex)
                .putInt("country", countryIndex)
                .putString("language_code", languageCodes[languageIndex])
                .putString("country_iso", countryCodes[countryIndex])
                .putString("dial_code", dialCodes[countryIndex]);

        if (phoneField != null) {
            editor.putString("phone", phoneField.getText().toString());
        }

        editor.apply();
    }
}
