/*
 * Password step after the name form: it restores appState's phone, names and location from the
 * "registration_draft" preferences and shows a password field and a repeat field, hiding both for
 * Google sign-ins. updateNextButton enables the forward button for Google users, or when the
 * password passes SessionUtils.isDigitsOnly and equals the repeat. onNextClicked repeats these
 * checks and also requires complete registration data. It then writes the collected profile to the
 * "MyPrefs" preferences and opens RegistrationCarActivity. Incomplete data sends the user back to
 * Registration2.
 */
package com.example.taxipro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import androidx.core.view.ViewCompat;

public class Registration3 extends BaseActivity {
    public static final int zeroValue = 0;
    public EditText passwordInput;
    public EditText repeatPasswordInput;
    public TextView errorView;
    public ImageButton nextButton;
    public GlobalClass appState;
    /**
     * Taken from the "auth_provider" intent extra, or from appState when the extra is missing.
     */
    public boolean isGoogleAuth;

    public final EditText createInputField(int imeOptions, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setTextColor(0xFFFFFFFF);
        field.setHintTextColor(0xFFAAAAAA);
        field.setSingleLine(true);
        field.setIncludeFontPadding(false);
        field.setGravity(0x800013);
        field.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        // The typeface is set again after FormUtils.configureInputField, so whatever that call
        // does to the font, the field ends with montserrat_bold.
        FormUtils.configureInputField(field, false);
        field.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        field.setImeOptions(imeOptions);
        field.setBackground(new RoundedStrokeDrawable());
        return field;
    }

    /**
     * Google users always get an enabled button, even with empty fields; otherwise both texts must
     * be equal, so "1234" and "1235" keep it disabled whatever isDigitsOnly returns.
     */
    public final void updateNextButton() {
        String password = this.passwordInput.getText().toString();
        String repeat = this.repeatPasswordInput.getText().toString();
        boolean valid = isGoogleAuth || (SessionUtils.isDigitsOnly(password) && password.equals(repeat));
        this.nextButton.setEnabled(valid);
        this.nextButton.setAlpha(valid ? 1.0f : 0.25f);
    }

    /**
     * Returns without saving anything; Registration2 restores its own draft.
     */
    @Override
    public final void onBackPressed() {
        startActivity(new Intent(this, Registration2.class));
        finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        this.appState = (GlobalClass) getApplicationContext();

        // The draft value wins, and appState is only the default when a key is missing. The
        // nickname is not reloaded here, so the later write uses appState.nickname as it stands.
        SharedPreferences sharedPreferences = getSharedPreferences("registration_draft", 0);
        appState.phone = sharedPreferences.getString("phone", appState.phone == null ? "" : appState.phone);
        appState.firstName = sharedPreferences.getString("first_name", appState.firstName == null ? "" : appState.firstName);
        appState.lastName = sharedPreferences.getString("last_name", appState.lastName == null ? "" : appState.lastName);
        appState.region = sharedPreferences.getString("region", appState.region == null ? "" : appState.region);
        appState.municipality = sharedPreferences.getString("municipality", appState.municipality == null ? "" : appState.municipality);

        // The extra set by Registration2 is preferred; appState covers starts that do not include
        // it.
        String normalizedAuthProvider = getIntent().getStringExtra("auth_provider");
        if (normalizedAuthProvider == null) {
            normalizedAuthProvider = appState.authProvider;
        }
        isGoogleAuth = "google".equals(normalizedAuthProvider);

        RootLayout rootLayout = new RootLayout(this, 3);
        rootLayout.setId(R.id.main_content_public);
        rootLayout.setBackgroundColor(0xFF000000);
        rootLayout.setFocusableInTouchMode(true);
        setContentView(rootLayout);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(13));

        final ImageButton backButton = new ImageButton(this);
        backButton.setImageResource(R.drawable.ic_arrow_back);
        backButton.setBackgroundColor(0xFF000000);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setPadding(0, 0, 0, 0);
        backButton.setContentDescription("Назад");
        backButton.setId(R.id.back_to_name);
        backButton.setOnClickListener(new RegistrationClickListener(this, 0));

        final ImageButton nextBtn = new ImageButton(this);
        nextBtn.setImageResource(R.drawable.ic_arrow_forward);
        nextBtn.setBackgroundColor(0xFF000000);
        nextBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nextBtn.setPadding(0, 0, 0, 0);
        nextBtn.setContentDescription("Продължи към автомобила");
        this.nextButton = nextBtn;
        nextBtn.setId(R.id.btn_pass_mobile);
        this.nextButton.setOnClickListener(new RegistrationClickListener(this, 1));

        // Same language rule as the name step: "en", "ru", otherwise Bulgarian.
        String lang = getSharedPreferences("registration_draft", 0).getString("language_code", "bg");
        boolean isEn = "en".equals(lang);
        boolean isRu = "ru".equals(lang);

        this.passwordInput = createInputField(5, isEn ? "Password" : (isRu ? "Пароль" : "Парола"));
        this.passwordInput.setId(R.id.user_password);
        this.repeatPasswordInput = createInputField(6, isEn ? "Repeat password" : (isRu ? "Повторите пароль" : "Повтори паролата"));
        this.repeatPasswordInput.setId(R.id.user_password_repeat);

        // Forward focus goes from password to repeat, and the repeat field, the last one, gets the
        // editor action handler.
        this.passwordInput.setNextFocusForwardId(this.repeatPasswordInput.getId());

        SwitchTextWatcher inputTextWatcher = new SwitchTextWatcher(3, this);
        this.passwordInput.addTextChangedListener(inputTextWatcher);
        this.repeatPasswordInput.addTextChangedListener(inputTextWatcher);
        this.repeatPasswordInput.setOnEditorActionListener(new EditorActionHandler(2, this));

        // For Google sign-ins both fields are hidden, and updateNextButton ignores their contents.
        if (isGoogleAuth) {
            this.passwordInput.setVisibility(8);
            this.repeatPasswordInput.setVisibility(8);
        }

        errorView = new TextView(this);
        errorView.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        errorView.setTextColor(0xFF888888);
        errorView.setGravity(0x11);
        errorView.setText("");

        rootLayout.addView(backButton);
        rootLayout.addView(nextButton);
        rootLayout.addView(passwordInput);
        rootLayout.addView(repeatPasswordInput);
        rootLayout.addView(errorView);

        // Run once so the button state is correct before any typing.
        updateNextButton();
    }

    public final void onNextClicked() {
        updateNextButton();
        if (this.nextButton.isEnabled()) {
            String normalizedFirstName = this.appState.firstName == null ? "" : this.appState.firstName;
            String normalizedLastName = this.appState.lastName == null ? "" : this.appState.lastName;
            String normalizedPhone = this.appState.phone == null ? "" : this.appState.phone;
            String normalizedRegion = this.appState.region == null ? "" : this.appState.region;
            String normalizedMunicipality = this.appState.municipality == null ? "" : this.appState.municipality;

            // Here the phone only needs 9 or more characters of any kind, e.g. "088812345" passes;
            // any failed check returns the user to Registration2.
            if (normalizedPhone.length() >= 9 && !normalizedFirstName.isEmpty() && !normalizedLastName.isEmpty() && !normalizedRegion.isEmpty() && !normalizedMunicipality.isEmpty()) {
                // Non-Google passwords are checked again; a mismatch or a failed digit check
                // returns silently, without setting errorView.
                if (!this.isGoogleAuth) {
                    String password = this.passwordInput.getText().toString();
                    String repeat = this.repeatPasswordInput.getText().toString();
                    if (!password.equals(repeat)) {
                        return;
                    }
                    if (!SessionUtils.isDigitsOnly(password)) {
                        return;
                    }
                }

                // Municipality is stored under the key "obchtina" and the provider as "google" or
                // "phone"; the password is not among the values written, and apply() writes
                // asynchronously.
                SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", 0).edit();
                editor.putString("phone", normalizedPhone)
                        .putString("f_name", normalizedFirstName)
                        .putString("l_name", normalizedLastName)
                        .putString("nickname", appState.nickname == null ? "" : appState.nickname)
                        .putString("region", normalizedRegion)
                        .putString("obchtina", normalizedMunicipality)
                        .putString("google_id", appState.googleId == null ? "" : appState.googleId)
                        .putString("auth_provider", isGoogleAuth ? "google" : "phone")
                        .apply();

                // This activity is not finished, so it stays on the back stack beneath the car
                // screen.
                startActivity(new Intent(this, RegistrationCarActivity.class));
            } else {
                startActivity(new Intent(this, Registration2.class));
                finish();
            }
        }
    }
}
