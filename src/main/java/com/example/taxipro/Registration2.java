/*
 * Name step between Registration1 and Registration3: an activity that builds its form in code,
 * with a first name, a surname and an optional nickname, labelled in English, Russian or Bulgarian
 * according to the saved language code. saveDraft keeps the typed names both in the shared
 * GlobalClass state and in the "registration_draft" preferences, and onCreate reads them back, so
 * the form survives leaving and returning. updateNextButton gates the save button on both names
 * being non-blank. onNextClicked re-checks that gate and validates the phone. It may queue a
 * pending nickname update for a logged-in driver, then either checks the phone with the server for
 * Google sign-ins or opens Registration3.
 */
package com.example.taxipro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import androidx.core.view.ViewCompat;

public class Registration2 extends BaseActivity {
    public static final int zeroValue = 0;
    public EditText firstNameInput;
    public EditText lastNameInput;
    public EditText nicknameInput;
    public ImageButton nextButton;
    public LinearLayout formLayout;
    public ScrollView scrollView;
    /**
     * Application object cast to GlobalClass and shared by the registration screens; this class
     * reads and writes its phone, region, municipality, names, nickname and auth provider.
     */
    public GlobalClass appState;
    public TextView titleView;
    public TextView hintView;
    public TextView errorView;
    /**
     * Set once in onCreate from appState.authProvider being exactly "google"; onNextClicked uses
     * it to choose between the server phone check and opening Registration3.
     */
    public boolean isGoogleAuth;
    /**
     * Volley queue from RequestQueueHolder, used here only to send the CheckPhoneRequest in
     * onNextClicked.
     */
    public com.android.volley.RequestQueue recaptchaClient;
    /**
     * The "registration_draft" preferences file; besides the names saved here it supplies phone,
     * region, municipality and language_code.
     */
    public SharedPreferences prefs;
    /**
     * Passed to FormUtils.configureInputField for the dialog's password field; this class never
     * assigns it, so it keeps the default false.
     */
    public boolean inputSecured;

    /**
     * Strips leading and trailing whitespace, e.g. "  Ivan " becomes "Ivan"; every name check and
     * save goes through it, so a field of only spaces counts as empty.
     */
    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Builds one of the three form fields with the given keyboard action and a hint already in the
     * chosen language; the font is loaded from the asset on each call.
     */
    public final EditText createInputField(int imeOptions, String hint) {
        EditText field = new EditText(this);
        field.setSingleLine(true);
        field.setGravity(0x800013);
        field.setTextColor(0xFFFFFFFF);
        field.setHintTextColor(0xFFAAAAAA);
        field.setHint(hint);
        field.setIncludeFontPadding(false);
        field.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        field.setInputType(0x2061);
        field.setImeOptions(imeOptions);
        field.setBackground(new RoundedStrokeDrawable());
        return field;
    }

    /**
     * Stores trimmed values in appState and in prefs; apply() writes asynchronously. Because
     * onCreate prefers the prefs values, the last saved text is what comes back.
     */
    public final void saveDraft() {
        String first = getTrimmedText(firstNameInput);
        String last = getTrimmedText(lastNameInput);
        this.appState.firstName = first;
        this.appState.lastName = last;
        String nickname = getTrimmedText(nicknameInput);
        this.appState.nickname = nickname == null ? "" : nickname;
        this.prefs.edit()
                .putString("first_name", first)
                .putString("last_name", last)
                .putString("nickname", nickname)
                .apply();
    }

    /**
     * Offers to link the phone's existing account to the current Google profile, asking for that
     * account's password; the positive listener gets the password field, the phone and the code 1,
     * and nothing is stored by this method itself.
     */
    public final void showExistingAccountDialog(String normalizedPhone) {
        EditText passwordInput = new EditText(this);
        passwordInput.setHint("Парола на съществуващия акаунт");
        FormUtils.configureInputField(passwordInput, inputSecured);
        StyledDialogBuilder dialogBuilder = new StyledDialogBuilder(this);
        dialogBuilder.setTitle("Намерихме акаунт с този телефон");
        dialogBuilder.setMessage("Да свържем ли този телефон с текущия Google профил?");
        dialogBuilder.setView(passwordInput);
        dialogBuilder.setPositiveButton("Свържи", new DialogActionListener(this, passwordInput, normalizedPhone, 1));
        dialogBuilder.setNegativeButton("Отказ", null);
        dialogBuilder.show();
    }

    /**
     * Only first and last name are required; e.g. first "Ivan" with last "  " trims to empty, so
     * the button is disabled and drawn at 0.25 alpha. The nickname never affects it.
     */
    public final void updateNextButton() {
        boolean valid = !getTrimmedText(firstNameInput).isEmpty() && !getTrimmedText(lastNameInput).isEmpty();
        nextButton.setEnabled(valid);
        nextButton.setAlpha(valid ? 1.0f : 0.25f);
    }

    /**
     * Loads shared state, fills missing location details from the draft, builds the whole view
     * tree in code and finally syncs the button with the restored text.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdge.enable(this);
        this.appState = (GlobalClass) getApplicationContext();
        this.isGoogleAuth = "google".equals(appState.authProvider);
        this.recaptchaClient = RequestQueueHolder.getRequestQueue(this);
        this.prefs = getSharedPreferences("registration_draft", 0);

        // Each of phone, region and municipality falls back to the prefs value, defaulting to "",
        // only when appState holds null or ""; a value already in appState wins.
        String normalizedAppPhone = this.appState.phone;
        if (normalizedAppPhone == null) {
            normalizedAppPhone = "";
        }
        if (normalizedAppPhone.isEmpty()) {
            this.appState.phone = this.prefs.getString("phone", "");
        }
        String normalizedAppCity = this.appState.region;
        if (normalizedAppCity == null) {
            normalizedAppCity = "";
        }
        if (normalizedAppCity.isEmpty()) {
            this.appState.region = this.prefs.getString("region", "");
        }
        String normalizedAppRegion = this.appState.municipality;
        if (normalizedAppRegion == null) {
            normalizedAppRegion = "";
        }
        if (normalizedAppRegion.isEmpty()) {
            this.appState.municipality = this.prefs.getString("municipality", "");
        }

        RootLayout rootLayout = new RootLayout(this, 2);
        rootLayout.setId(R.id.main_content_public);
        rootLayout.setBackgroundColor(0xFF000000);
        rootLayout.setFocusableInTouchMode(true);
        setContentView(rootLayout);
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(12));

        ImageButton backButton = new ImageButton(this);
        backButton.setImageResource(R.drawable.ic_arrow_back);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setBackgroundColor(0xFF000000);
        backButton.setPadding(0, 0, 0, 0);
        backButton.setContentDescription("Назад");
        backButton.setId(R.id.back_to_phone);
        // Back and save buttons use the same listener class, told apart by the second argument, 0
        // here and 1 below.
        backButton.setOnClickListener(new RegistrationClickListener3(this, 0));

        nextButton = new ImageButton(this);
        nextButton.setImageResource(R.drawable.save);
        nextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        nextButton.setBackgroundColor(0xFF000000);
        nextButton.setPadding(0, 0, 0, 0);
        nextButton.setContentDescription("Запази името");
        nextButton.setId(R.id.btn_name_mobile);
        nextButton.setOnClickListener(new RegistrationClickListener3(this, 1));

        // "en" selects English, "ru" Russian, and anything else, including the default "bg", gives
        // the Bulgarian texts.
        String lang = prefs.getString("language_code", "bg");
        boolean isEn = "en".equals(lang);
        boolean isRu = "ru".equals(lang);

        titleView = new TextView(this);
        titleView.setText(isEn ? "PLEASE ENTER" : (isRu ? "ПОЖАЛУЙСТА, ВВЕДИТЕ" : "МОЛЯ ВЪВЕДЕТЕ"));
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setGravity(0x11);
        titleView.setIncludeFontPadding(false);

        firstNameInput = createInputField(5, isEn ? "First name" : (isRu ? "Имя" : "Име"));
        firstNameInput.setId(R.id.first_name_driver);

        // Only English gets its own surname hint; Russian and Bulgarian both show "Фамилия".
        lastNameInput = createInputField(5, isEn ? "Surname" : "Фамилия");
        lastNameInput.setId(R.id.last_name_driver);

        nicknameInput = createInputField(6, isEn ? "Nickname" : (isRu ? "Псевдоним" : "Прякор"));
        nicknameInput.setId(R.id.profile_fullname);
        // The nickname is capped at 100 characters; the two name fields have no length filter.
        nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        hintView = new TextView(this);
        hintView.setText(isEn ? "Your nickname will be visible only to your friends" : (isRu ? "Ваш псевдоним будет виден только вашим друзьям" : "Прякорът Ви ще бъде видим само от вашите приятели"));
        hintView.setTextColor(0xFFAAAAAA);
        hintView.setGravity(0x31);
        hintView.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_semibold.ttf"));
        hintView.setIncludeFontPadding(false);
        hintView.setMaxLines(2);

        // Forward focus runs first name, surname, nickname.
        firstNameInput.setNextFocusForwardId(lastNameInput.getId());
        lastNameInput.setNextFocusForwardId(nicknameInput.getId());

        // The prefs value is preferred, and appState is only the default when the key is absent;
        // e.g. prefs "Ivan" and appState "Petar" shows "Ivan".
        firstNameInput.setText(prefs.getString("first_name", this.appState.firstName == null ? "" : this.appState.firstName));
        lastNameInput.setText(prefs.getString("last_name", this.appState.lastName == null ? "" : this.appState.lastName));
        nicknameInput.setText(prefs.getString("nickname", this.appState.nickname == null ? "" : this.appState.nickname));

        // One watcher instance is shared by all three fields.
        SwitchTextWatcher inputTextWatcher = new SwitchTextWatcher(2, this);
        firstNameInput.addTextChangedListener(inputTextWatcher);
        lastNameInput.addTextChangedListener(inputTextWatcher);
        nicknameInput.addTextChangedListener(inputTextWatcher);

        // The editor action handler sits only on the nickname, the last field in focus order.
        nicknameInput.setOnEditorActionListener(new EditorActionHandler(1, this));

        errorView = new TextView(this);
        errorView.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        errorView.setTextColor(0xFF888888);
        errorView.setGravity(0x11);
        errorView.setText("");

        formLayout = new LinearLayout(this);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
        formLayout.addView(firstNameInput, new LinearLayout.LayoutParams(-1, -2));
        formLayout.addView(lastNameInput, new LinearLayout.LayoutParams(-1, -2));
        formLayout.addView(nicknameInput, new LinearLayout.LayoutParams(-1, -2));
        formLayout.addView(hintView, new LinearLayout.LayoutParams(-1, -2));

        // Only the title, fields and hint scroll; the back, save and error views are added to the
        // root outside the ScrollView.
        scrollView = new ScrollView(this);
        scrollView.setFillViewport(false);
        scrollView.addView(formLayout);

        rootLayout.addView(backButton);
        rootLayout.addView(nextButton);
        rootLayout.addView(scrollView);
        rootLayout.addView(errorView);

        // Run once so the button matches the restored text before any edit triggers the watcher.
        updateNextButton();
    }

    @Override
    public final void onBackPressed() {
        // Saving first lets this screen restore the names from prefs when the user comes back from
        // Registration1.
        saveDraft();
        startActivity(new Intent(this, Registration1.class));
        finish();
    }

    /**
     * The gate is recomputed here so the click acts on the current text rather than on the last
     * recorded state.
     */
    public final void onNextClicked() {
        updateNextButton();
        if (nextButton.isEnabled()) {
            saveDraft();
            String normalizedPhone = this.appState.phone;
            if (normalizedPhone == null) {
                normalizedPhone = "";
            }

            // The phone must be only digits, at least 9 of them; e.g. "0888123456" passes, while
            // "+359888123456" fails on the '+' and sends the user to RegistrationPhoneActivity.
            if (normalizedPhone.matches("[0-9]{9,}")) {
                String draftNick = getTrimmedText(nicknameInput);
                // Both KeyUtils monitors are held, the class first and then SYNC_LOCK, across the
                // session reads and the draft write.
                synchronized (KeyUtils.class) {
                    synchronized (KeyUtils.SYNC_LOCK) {
                        SharedPreferences sessionPrefs = getSharedPreferences("driver_prefs", 0);
                        // The driver id must match "[1-9][0-9]{0,7}", 1 to 8 digits with no
                        // leading zero: "42" passes, while "042" and "123456789" fail.
                        String currentDriverId = TaxiUtils2.getDriverId(this);
                        String savedSessionPhone = sessionPrefs.getString("phone", "");
                        // The session phone is reduced to digits before comparing, e.g. "+359 888
                        // 123" becomes "359888123", and the app phone is reduced the same way.
                        String cleanSessionPhone = savedSessionPhone == null ? "" : savedSessionPhone.replaceAll("[^0-9]", "");

                        // Only the logged-in driver registering their own phone queues a nickname update
                        boolean isAuthenticated = currentDriverId.matches("[1-9][0-9]{0,7}")
                                && ApiSecrets.token != null
                                && sessionPrefs.getBoolean("isLoggedIn", false)
                                && !cleanSessionPhone.isEmpty()
                                && cleanSessionPhone.equals(normalizedPhone.replaceAll("[^0-9]", ""));

                        if (isAuthenticated) {
                            SharedPreferences draftPrefs = getSharedPreferences("friend_nickname_draft", 0);
                            String savedOwnerId = draftPrefs.getString("owner_id", "");
                            String currentDraftNick = draftPrefs.getString("nickname", "");

                            // Writes only when the owner or nickname differs; the same driver with
                            // the same nickname causes no write and leaves the existing pending
                            // flag as it is. A write sets the owner, drops any stored phone,
                            // stores the nickname and marks it pending.
                            if (!currentDriverId.equals(savedOwnerId) || !draftNick.equals(currentDraftNick)) {
                                draftPrefs.edit()
                                        .putString("owner_id", currentDriverId)
                                        .remove("phone")
                                        .putString("nickname", draftNick)
                                        .putBoolean("pending", true)
                                        .apply();
                            }
                        }
                    }
                }

                // For Google sign-ins the phone is checked by the server; the response handler
                // receives the phone, and this activity is not finished here.
                if (this.isGoogleAuth) {
                    RegistrationResponseHandler responseHandler = new RegistrationResponseHandler(this, normalizedPhone, 0);
                    RegistrationCallback2 errorHandler = new RegistrationCallback2(this, 0);
                    CheckPhoneRequest request = new CheckPhoneRequest(1, normalizedPhone, errorHandler, responseHandler);
                    this.recaptchaClient.add(request);
                } else {
                    // Other providers go to Registration3, which prefers this extra over
                    // appState.authProvider.
                    Intent intent = new Intent(this, Registration3.class);
                    String authStatusExtra = this.appState.authProvider;
                    intent.putExtra("auth_provider", authStatusExtra);
                    startActivity(intent);
                    finish();
                }
            } else {
                // A phone that fails the digit check sends the user back to phone entry.
                startActivity(new Intent(this, RegistrationPhoneActivity.class));
                finish();
            }
        }
    }
}
