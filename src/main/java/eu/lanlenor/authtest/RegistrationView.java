/*
 * Runs a multi-step registration form as one custom ViewGroup. The constructor builds the inputs,
 * and showStep fills a scrolling column with only the views of the current Step, while the back
 * and next image buttons sit on a square grid from computeLayout. onMeasure takes a scale factor
 * from the screen, measured against a 709-pixel-wide portrait or 660-pixel-high landscape
 * reference, and resizes text, padding and the unscaled heights that addStepView stored; onLayout
 * places the three children from the same computed values. setStep moves between steps and
 * validationError checks one step's inputs, returning a translated message or null, while
 * updateEnabledState gates controls on busy, codeSent, codeVerified and the disclaimer countdown.
 * Values go out through toJson and come back through restoreFromJson, and every visible text is
 * looked up through AuthStrings by languageIndex and reapplied by refreshTexts.
 */
package eu.lanlenor.authtest;

import com.example.taxipro.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.taxipro.InputFormatWatcher;
import com.example.taxipro.NotificationHelper;
import com.example.taxipro.SelectionClickListener;

import callback.CompletionCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Holds exactly three direct children, the back button, the next button and the scroll view, and
 * positions them itself; every step's content lives inside the scroll view's vertical column.
 */
public final class RegistrationView extends ViewGroup {
    /**
     * Indexed by roleIndex and parallel to roleButtons and ReminderManager.roleLabels; the chosen
     * entry is sent as driving_role, and restoreFromJson maps an unknown role string back to index
     * 0.
     */
    public static final String[] ROLES = {
        "DRIVER", "TAXI", "DELIVERY", "TRUCK", "BUSINESS"
    };
    /**
     * Indexed by countryIndex in parallel with AuthStrings.COUNTRY_CODES and dialingCodes. The
     * labels are also translation keys.
     */
    public static final String[] COUNTRY_LABELS = {
        "🇧🇬  БЪЛГАРИЯ (+359)", "🇹🇷  ТУРЦИЯ (+90)", "🇷🇴  РУМЪНИЯ (+40)"
    };
    /**
     * Parallel to dateFields and REMINDER_TITLES: toJson and restoreFromJson use these as the JSON
     * keys of the six dates, and the last two, with a _title suffix, also key the names held in
     * reminderFields.
     */
    public static final String[] REMINDER_KEYS = {
        "driver_certificate", "driving_licence", "vignette",
        "technical_inspection", "personal_reminder_1", "personal_reminder_2"
    };

    /**
     * Translation keys for the date labels and the date content descriptions; only the first four
     * appear as stateLabels, while the last two slots take their names from reminderFields.
     */
    public static final String[] REMINDER_TITLES = {
        "Удостоверение за водач", "Шофьорска книжка",
        "Винетка", "Технически преглед",
        "Лично напомняне 1", "Лично напомняне 2"
    };
    /**
     * Labels above the first four date fields; they are tagged small, so onMeasure gives them the
     * 30-unit base text size instead of 53.76.
     */
    public final TextView[] stateLabels = new TextView[4];
    public final EditText[] dateFields = new EditText[6];
    /**
     * User-named titles that belong to the last two dates: reminderFields[i] goes with
     * dateFields[i + 4].
     */
    public final EditText[] reminderFields = new EditText[2];
    /**
     * Every view made by createEditText, createTextView or createButton; onMeasure walks this list
     * to rescale text size and padding.
     */
    public final ArrayList<TextView> trackedViews = new ArrayList<TextView>();
    public final ArrayList<EditText> highlightedFields = new ArrayList<EditText>();
    /**
     * One per entry of ROLES; updateRoleSelection marks as selected the one whose index equals
     * roleIndex.
     */
    public final VehicleIconView[] roleButtons = new VehicleIconView[5];
    public final StepCallbacks callbacks;
    public final Typeface boldTypeface;
    public final Typeface semiboldTypeface;
    public final ScrollView scrollView;
    public final LinearLayout contentLayout;
    public final Button sendCodeButton;
    public final Button verifyButton;
    public final TextView languageButton;
    public final TextView countryButton;
    public final EditText phoneField;
    public final EditText firstNameField;
    public final EditText lastNameField;
    public final EditText nicknameField;
    public final EditText passwordField;
    public final EditText confirmPasswordField;
    public final EditText codeField;
    public final EditText carMakeField;
    public final EditText plateField;

    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView disclaimerText;
    public final TextView countdownButton;
    public final CheckBox consentCheck;
    public final TextView errorView;
    public final Spinner stateSpinner;
    public final Spinner citySpinner;
    /**
     * Index into AuthStrings.LANG_CODES and LANG_NAMES; every translated text and hint is looked
     * up with it.
     */
    public int languageIndex;
    /**
     * Index into COUNTRY_LABELS, AuthStrings.COUNTRY_CODES and COUNTRY_DIALINGS at the same time.
     */
    public int countryIndex;
    /**
     * Starts at 1, which selects TAXI in ROLES.
     */
    public int roleIndex = 1;
    /**
     * Index into ReminderManager.regionNames; 0 means no region chosen, so toJson and
     * validationError treat the state as empty and the city spinner stays disabled.
     */
    public int stateIndex;

    /**
     * Index into ReminderManager.getLocalityNames(stateIndex); 0 or an out-of-range value gives an
     * empty city name.
     */
    public int cityIndex;
    /**
     * Width of the scroll column, set in onMeasure as the inner width minus contentLeft on both
     * sides.
     */
    public int contentWidth;
    
    public final ImageButton backButton;
    public final ImageButton nextButton;
    /**
     * When set, replaces the default subtitle on the phone step; it goes through translation just
     * like the default text.
     */
    public String phoneNotice;
    /**
     * Created the first time the reminders step is shown while reminderPermissionAction is set,
     * and reused after that.
     */
    public Button reminderPermissionButton;
    public Runnable reminderPermissionAction;
    /**
     * Lets verifyButton be enabled without six typed digits; resetForm clears it.
     */
    public boolean proofRetryAvailable;
    public AlertDialog dialog;
    public boolean firstNameEditable = true;
    public boolean passwordNumericOnly;

    /**
     * True only while restoreFromJson runs; its finally block resets it even when the restore
     * throws.
     */
    public boolean restoring;
    public Step step = Step.PHONE;
    /**
     * Screen size over the reference size, set in onMeasure and never below 0.35; addStepView,
     * styleSpinnerText, the countdown background and all text sizes multiply by it.
     */
    public float scale = 1f;
    /**
     * Monotonic clock reading taken each time the disclaimer step is entered;
     * disclaimerRemainingMillis counts from it.
     */
    public long disclaimerStartTime;
    /**
     * Posted when the disclaimer step is entered or the view is attached while on it, and removed
     * on every step change and on detach.
     */
    public final ActionRunnable2 disclaimerTick = new ActionRunnable2(this, 1);
    /**
     * Together with codeVerified and busy, decides which phone and code controls
     * updateEnabledState enables.
     */
    public boolean codeSent;
    public boolean codeVerified;
    public boolean busy;

    /**
     * Builds every fixed child in a set order and ends with refreshTexts, which needs all fields
     * assigned because it sets their texts and then calls showStep.
     */
    public RegistrationView(final Activity host, final StepCallbacks callbacks) {
        super(host);
        this.callbacks = callbacks;
        // Read before any view is built, because every label below is translated with it.
        this.languageIndex = AuthStrings.getSavedLanguageIndex(host);
        this.boldTypeface = Typeface.createFromAsset(host.getAssets(), "montserrat_bold.ttf");
        this.semiboldTypeface = Typeface.createFromAsset(host.getAssets(), "montserrat_semibold.ttf");
        setBackgroundColor(Color.BLACK);
        // Along with setSaveEnabled(false) on the children and the empty dispatch overrides at the
        // end, the framework neither saves nor restores this form's input; values come back only
        // through restoreFromJson.
        setSaveEnabled(false);
        if (Build.VERSION.SDK_INT >= 26) NotificationHelper.resetAutofill(this);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        backButton = createImageButton(R.drawable.back_button, AuthStrings.lookupTranslation(this.languageIndex, "Назад"));
        nextButton = createImageButton(R.drawable.next_button, AuthStrings.lookupTranslation(this.languageIndex, "Продължи"));
        // The same listener type serves the back button with selector 2, the next button with 0
        // and the countdown button with 1.
        backButton.setOnClickListener(new FormNavigationListener(this, callbacks, 2));
        nextButton.setOnClickListener(new FormNavigationListener(this, callbacks, 0));

        scrollView = new ScrollView(host);
        scrollView.setFillViewport(false);
        scrollView.setClipToPadding(false);
        contentLayout = new LinearLayout(host);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, 0, 0, 16);
        // Width fills the scroll view and height wraps the content (-1 and -2 are MATCH_PARENT and
        // WRAP_CONTENT), so the column scrolls when a step is taller than the space given to it.
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(-1, -2));
        // Added in this order, but onLayout positions each child by field, not by child index.
        addView(backButton);
        addView(nextButton);
        addView(scrollView);

        languageButton = createTextView("", true);
        languageButton.setBackground(new RoundedTriangleDrawable());
        languageButton.setMinHeight(0);
        languageButton.setMinimumHeight(0);
        languageButton.setContentDescription(AuthStrings.lookupTranslation(this.languageIndex, "Език"));
        languageButton.setOnClickListener(new FormDialogListener(this, 0));
        // Starts on the first country label; refreshTexts replaces it with the label at
        // countryIndex.
        countryButton = createTextView(AuthStrings.lookupTranslation(this.languageIndex, COUNTRY_LABELS[0]), true);
        countryButton.setBackground(new RoundedTriangleDrawable());
        countryButton.setMinHeight(0);
        countryButton.setMinimumHeight(0);
        countryButton.setContentDescription(AuthStrings.lookupTranslation(this.languageIndex, "Държава: България, код +359"));
        countryButton.setOnClickListener(new FormDialogListener(this, 1));
        phoneField = createEditText(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE, 16, AuthStrings.lookupTranslation(this.languageIndex, "Телефон *"));
        phoneField.setGravity(Gravity.CENTER);
        // Only digits, plus and space can be typed; the raw input type set next asks the keyboard
        // for a phone layout while this key listener stays in place.
        phoneField.setKeyListener(DigitsKeyListener.getInstance("0123456789+ "));
        phoneField.setRawInputType(InputType.TYPE_CLASS_PHONE);
        // At most six digits, matching the six-digit pattern that enables verifyButton.
        codeField = createEditText(InputType.TYPE_CLASS_NUMBER, 6, AuthStrings.lookupTranslation(this.languageIndex, "Код *"));
        codeField.setGravity(Gravity.CENTER);
        codeField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        firstNameField = createEditText(0x00002061, 80, AuthStrings.lookupTranslation(this.languageIndex, "Име *"));
        lastNameField = createEditText(0x00002061, 80, AuthStrings.lookupTranslation(this.languageIndex, "Фамилия *"));
        nicknameField = createEditText(0x00002001, 80, AuthStrings.lookupTranslation(this.languageIndex, "Прякор"));
        passwordField = createEditText(
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            64,
            AuthStrings.lookupTranslation(this.languageIndex, "Парола — 4 до 64 знака")
        );
        confirmPasswordField = createEditText(
            InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            64,
            AuthStrings.lookupTranslation(this.languageIndex, "Повтори паролата")
        );
        // Overrides the numeric input type passed to createEditText: with this key listener any
        // text can be typed until setPasswordNumericOnly(true) limits both fields to digits.
        passwordField.setKeyListener(TextKeyListener.getInstance());
        confirmPasswordField.setKeyListener(TextKeyListener.getInstance());
        passwordField.setRawInputType(129);
        confirmPasswordField.setRawInputType(129);
        // createEditText turns autofill off for every field; only the phone field and the two
        // password fields opt back in, with username and new-password hints.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationHelper.enableAutofill(phoneField);
            phoneField.setAutofillHints(android.view.View.AUTOFILL_HINT_USERNAME);
            for (EditText field : new EditText[] { passwordField, confirmPasswordField }) {
                NotificationHelper.enableAutofill(field);
                field.setAutofillHints("newPassword");
            }
        }
        // Masking is applied after the key listener and raw input type are replaced;
        // setPasswordNumericOnly repeats the same three steps in the same order.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        carMakeField = createEditText(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, 80, AuthStrings.lookupTranslation(this.languageIndex, "МАРКА  ▾"));
        // Not focusable, so no keyboard opens; a tap goes to FormDialogListener with selector 2
        // instead of typing.
        carMakeField.setFocusable(false);
        carMakeField.setClickable(true);
        carMakeField.setOnClickListener(new FormDialogListener(this, 2));
        plateField = createEditText(
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | 0x00080000,
            16,
            AuthStrings.lookupTranslation(this.languageIndex, "Рег. номер")
        );
        // The plate has black text on its own NumberPlateDrawable instead of the shared outline,
        // so the generic sizing loop in onMeasure skips it and sizes it separately.
        plateField.setTextColor(0xff000000);
        plateField.setHintTextColor(0xff777777);
        plateField.setGravity(Gravity.CENTER);
        plateField.setTypeface(Typeface.createFromAsset(host.getAssets(), "jetbrains_mono_extra_bold.ttf"));
        plateField.setIncludeFontPadding(false);
        plateField.setBackground(new androidx.appcompat.widget.NumberPlateDrawable(this, 2));
        // Replaces the 16-character LengthFilter that createEditText installed, so typing is not
        // capped here; validationError checks the plate at the car step instead.
        plateField.setFilters(new InputFilter[0]);
        plateField.addTextChangedListener(new InputFilterWatcher(this));
        plateField.setOnFocusChangeListener(new FocusChangeListener(this));
        titleView = createTextView("", true);
        subtitleView = createTextView("", true);
        subtitleView.setTypeface(semiboldTypeface);
        // The same text is set again in refreshTexts, so a language change replaces it.
        disclaimerText = createTextView(AuthStrings.lookupTranslation(this.languageIndex, "Информацията за пътната обстановка и сигналите може да е неточна, непълна или неактуална.\n\nТя не заменя пътните знаци, сигнализацията, официалните указания и преценката на водача.\n\nСпазвайте правилата за движение, следете реалната обстановка и използвайте приложението само когато е безопасно.\n\nИзползвате приложението на собствена отговорност. Приложението не носи отговорност за действия и решения, основани на предоставената информация."), false);
        disclaimerText.setTypeface(semiboldTypeface);
        errorView = createTextView("", true);
        // A polite live region lets screen readers announce a new error without cutting off
        // current speech.
        errorView.setAccessibilityLiveRegion(android.view.View.ACCESSIBILITY_LIVE_REGION_POLITE);
        consentCheck = new CheckBox(host);
        consentCheck.setText(AuthStrings.lookupTranslation(this.languageIndex, "Съгласен/на съм да получа еднократен SMS. Google обработва номера за потвърждение и предотвратяване на злоупотреби."));
        consentCheck.setTextColor(Color.WHITE);
        consentCheck.setTypeface(semiboldTypeface);
        consentCheck.setSaveEnabled(false);
        consentCheck.setOnCheckedChangeListener(new CheckedChangeListener(this));
        // The send and verify buttons differ only in label and in the CallbackRunnable selector
        // they wrap.
        sendCodeButton = createButton(new CallbackRunnable(callbacks, 0), AuthStrings.lookupTranslation(this.languageIndex, "ИЗПРАТИ КОД"));
        verifyButton = createButton(new CallbackRunnable(callbacks, 1), AuthStrings.lookupTranslation(this.languageIndex, "ПОТВЪРДИ КОДА"));

        countdownButton = createTextView("", true);
        countdownButton.setClickable(true);
        countdownButton.setFocusable(true);
        countdownButton.setOnClickListener(new FormNavigationListener(this, callbacks, 1));

        stateSpinner = createSpinner();
        citySpinner = createSpinner();
        stateSpinner.setContentDescription(AuthStrings.lookupTranslation(this.languageIndex, "Област"));
        citySpinner.setContentDescription(AuthStrings.lookupTranslation(this.languageIndex, "Община"));
        // The city adapter starts with the locality list of region 0; refreshCitySpinner later
        // swaps in a new adapter for the current stateIndex.
        stateSpinner.setAdapter(new LocationSpinnerAdapter(this, ReminderManager.regionNames, true));
        citySpinner.setAdapter(new LocationSpinnerAdapter(this, ReminderManager.getLocalityNames(0), false));
        stateSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
        citySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));

        // Decoded once and shared by the first four role buttons; only the button at index 4
        // (BUSINESS) gets its own bitmap.
        Bitmap defaultCar = BitmapFactory.decodeResource(getResources(), R.drawable.taxi_l);
        for (int i = 0; i < roleButtons.length; i++) {
            Bitmap icon = i == 4 ? BitmapFactory.decodeResource(getResources(), R.drawable.business_l) : defaultCar;
            roleButtons[i] = new VehicleIconView(this, host, icon, i);
            roleButtons[i].setOnClickListener(new SelectionClickListener(this, i, 1));
        }

        // Only the first four reminder titles get a fixed label; the last two are named by the
        // user in reminderFields.
        for (int i = 0; i < stateLabels.length; i++) {
            stateLabels[i] = createTextView(AuthStrings.lookupTranslation(this.languageIndex, REMINDER_TITLES[i]), false);
            stateLabels[i].setTag("small");
        }

        // Each date field takes at most 10 characters, the length of DD.MM.YYYY, and only digits
        // and dots.
        for (int dateIndex = 0; dateIndex < dateFields.length; dateIndex++) {
            dateFields[dateIndex] = createEditText(InputType.TYPE_CLASS_NUMBER, 10, AuthStrings.lookupTranslation(this.languageIndex, "ДД.ММ.ГГГГ"));
            dateFields[dateIndex].setGravity(Gravity.CENTER);
            dateFields[dateIndex].setContentDescription(AuthStrings.lookupTranslation(this.languageIndex, REMINDER_TITLES[dateIndex]) + AuthStrings.lookupTranslation(this.languageIndex, ", дата"));
            dateFields[dateIndex].setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            dateFields[dateIndex].addTextChangedListener(new InputFormatWatcher(dateFields[dateIndex], 1));
            final EditText dateField = dateFields[dateIndex];
            dateField.addTextChangedListener(new RunnableTextWatcher(new CompletionCallback(10, this, dateField)));
            // Indices 4 and 5 also get a title field; its hint number is dateIndex - 3, so the two
            // read 1 and 2.
            if (dateIndex >= 4) {
                final int reminderIndex = dateIndex - 4;
                reminderFields[reminderIndex] = createEditText(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                    80,
                    AuthStrings.lookupTranslation(this.languageIndex, "Име на напомняне ") + (dateIndex - 3)
                );
                final EditText reminderField = reminderFields[reminderIndex];
                reminderField.addTextChangedListener(new RunnableTextWatcher(new CompletionCallback(10, this, reminderField)));
            }
        }

        final EditText phoneInput = phoneField;
        phoneInput.addTextChangedListener(new RunnableTextWatcher(new CompletionCallback(11, this, callbacks)));
        final EditText codeInput = codeField;
        codeInput.addTextChangedListener(new RunnableTextWatcher(new ActionRunnable(this, 1)));
        // Sets all translated texts for the saved language and calls showStep, which puts the
        // PHONE step into the column.
        refreshTexts();
    }

    /**
     * Gives each field a generated id, one line, the shared bold white look, a LengthFilter of
     * maxLength characters and a RoundedTriangleDrawable outline that updateFieldHighlight and
     * onMeasure later cast and change; the field is also added to trackedViews.
     */
    public final EditText createEditText(final int inputType, final int maxLength, final String hint) {
        EditText field = new EditText(getContext());
        field.setId(generateViewId());
        field.setInputType(inputType);
        field.setSingleLine(true);
        field.setHint(hint);
        field.setTextColor(Color.WHITE);
        field.setHintTextColor(0xffaaaaaa);
        field.setTypeface(boldTypeface);
        field.setIncludeFontPadding(false);
        field.setSaveEnabled(false);
        if (Build.VERSION.SDK_INT >= 26) NotificationHelper.disableAutofill(field);
        // Full-screen extract editing is turned off, and the enter key offers Next.
        field.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        field.setBackground(new RoundedTriangleDrawable());
        // Zeroing both minimum heights lets the scaled height from addStepView win even when it is
        // below the platform default.
        field.setMinHeight(0);
        field.setMinimumHeight(0);
        trackedViews.add(field);
        return field;
    }

    /**
     * Image buttons are kept out of trackedViews; onMeasure sizes them to one grid cell with
     * measureExactly.
     */
    public final ImageButton createImageButton(int iconResId, String contentDescription) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(iconResId);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setBackgroundColor(0xff000000);
        button.setContentDescription(contentDescription);
        return button;
    }

    /**
     * Centered views get full centering; the rest start at the leading edge and are centered only
     * vertically.
     */
    public final TextView createTextView(String text, boolean centered) {
        TextView info = new TextView(getContext());
        info.setText(text);
        info.setTextColor(Color.WHITE);
        info.setTypeface(boldTypeface);
        info.setGravity(centered ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
        info.setIncludeFontPadding(false);
        info.setSaveEnabled(false);
        trackedViews.add(info);
        return info;
    }

    /**
     * Clicks go through ClickHandler with the given runnable rather than to the runnable directly;
     * all-caps is off so the translated label shows exactly as given.
     */
    public final Button createButton(final Runnable callback, String label) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setTypeface(boldTypeface);
        button.setAllCaps(false);
        button.setBackground(new RoundedTriangleDrawable());
        button.setOnClickListener(new ClickHandler(1, button, callback));
        trackedViews.add(button);
        return button;
    }

    /**
     * The popup colour matches the one styleSpinnerText gives popup rows, so rows and popup blend.
     */
    public final Spinner createSpinner() {
        Spinner spinner = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
        spinner.setSaveEnabled(false);
        spinner.setBackground(new RoundedTriangleDrawable());
        spinner.setPopupBackgroundDrawable(new ColorDrawable(0xff181a1c));
        return spinner;
    }

    /**
     * Combines the trimmed input with the country code at countryIndex; validationError treats an
     * IllegalArgumentException from this call as an invalid number and shows its message.
     */
    public final String phoneNumber() {
        return AuthStrings.toInternationalPhone(trimmedText(phoneField), AuthStrings.COUNTRY_CODES[countryIndex]);
    }

    /**
     * Looks the city up in the list of the current region, so it stays consistent when stateIndex
     * changes before cityIndex does.
     */
    public final String cityName() {
        String[] options = ReminderManager.getLocalityNames(stateIndex);
        return cityIndex > 0 && cityIndex < options.length ? options[cityIndex] : "";
    }

    /**
     * Repaints every date and reminder title field as unselected; updateFieldHighlight recomputes
     * the past-date check, so a date in the past stays red after this call.
     */
    public final void clearFieldErrors() {
        highlightedFields.clear();
        EditText[][] groups = { dateFields, reminderFields };
        for (EditText[] group : groups) {
            for (EditText field : group) updateFieldHighlight(field, false);
        }
    }

    /**
     * Clears the code, both passwords, consent and the retry flag, but leaves codeSent,
     * codeVerified and the other inputs alone, and does not refresh enabled states.
     */
    public final void resetForm() {
        proofRetryAvailable = false;
        codeField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
        consentCheck.setChecked(false);
    }

    /**
     * Nulls the field after dismissing, so repeated calls, such as the one on detach, do nothing.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Linear search for the first exact match; it returns 0 both for a match at index 0 and for no
     * match, so restoreFromJson falls back to the first entry on unknown values.
     */
    public static int indexOfValue(String wanted, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(wanted)) return i;
        }
        return 0;
    }

    public static String trimmedText(EditText field) {
        return field.getText().toString().trim();
    }

    // Measures the view with exact sizes of at least one pixel.
    public static void measureExactly(View view, int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(1, width), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(Math.max(1, height), MeasureSpec.EXACTLY));
    }

    public Step getStep() {
        return step;
    }

    /**
     * Serializes the current inputs: region index 0 and an invalid city become empty strings,
     * dates are converted to ISO form with unparseable ones sent empty, and the plate goes out in
     * its grouped format.
     */
    public final JSONObject toJson() {
        try {
            JSONObject root = new JSONObject();
            root.put("language_code", AuthStrings.LANG_CODES[languageIndex]);
            root.put("country_iso", AuthStrings.COUNTRY_CODES[countryIndex]);
            // A plus sign is put before the dialing entry at countryIndex.
            root.put("dial_code", "+" + AuthStrings.COUNTRY_DIALINGS[countryIndex]);
            root.put("phone", trimmedText(phoneField));
            root.put("driving_role", ROLES[roleIndex]);
            root.put("state", stateIndex == 0 ? "" : ReminderManager.regionNames[stateIndex]);
            root.put("city", cityName());
            root.put("f_name", trimmedText(firstNameField));
            root.put("l_name", trimmedText(lastNameField));
            root.put("nickname", trimmedText(nicknameField));
            root.put("car_make", trimmedText(carMakeField));
            root.put("car_plate", ReminderManager.formatGroupedCode(plateField.getText().toString()));
            JSONObject reminders = new JSONObject();
            for (int i = 0; i < dateFields.length; i++) {
                String isoDate = AuthStrings.toIsoDate(trimmedText(dateFields[i]));
                // Keys follow REMINDER_KEYS in order, so dateFields[0] is stored under
                // driver_certificate and dateFields[5] under personal_reminder_2.
                reminders.put(REMINDER_KEYS[i], isoDate == null ? "" : isoDate);
            }
            for (int i = 0; i < reminderFields.length; i++) {
                // Titles exist only for the last two reminders: reminderFields[0] is stored under
                // personal_reminder_1_title.
                reminders.put(REMINDER_KEYS[i + 4] + "_title", trimmedText(reminderFields[i]));
            }
            root.put("reminders", reminders);
            return root;
        } catch (JSONException error) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(error);
        }
    }

    /**
     * Rewrites the plate text into its grouped form while keeping the cursor at the same
     * character.
     */
    public final void normalizePlate() {
        Editable text = plateField.getText();
        // Composing spans from the keyboard are removed first, so replacing the text does not
        // clash with an unfinished composition.
        BaseInputConnection.removeComposingSpans(text);
        String currentText = text.toString();
        String normalized = ReminderManager.formatGroupedCode(currentText);
        // setText fires the field's text watchers and resets the cursor, so it runs only when
        // normalizing actually changed something.
        if (!currentText.equals(normalized)) {
            // The cursor is mapped from the old text to the new one via indexIgnoringSpaces and
            // clamped to the new length.
            int cursor = ReminderManager.indexIgnoringSpaces(plateField.getSelectionStart(), currentText, normalized);
            plateField.setText(normalized);
            plateField.setSelection(Math.min(cursor, normalized.length()));
        }
    }

    /**
     * Checks only the inputs that belong to targetStep and returns a translated message, or null
     * when they pass; the case numbers follow Step's ordinal order as labelled, and the role step
     * has no case, so it always passes.
     */
    public final String validationError(Step targetStep) {
        switch (targetStep.ordinal()) {
            case 0: // phone
                try {
                    // Called only for its exception; the built number is not kept.
                    phoneNumber();
                    return null;
                } catch (IllegalArgumentException error) {
                    return AuthStrings.lookupTranslation(languageIndex, error.getMessage());
                }
            case 1: // code
                // The code step passes only after verification, not merely after a code was sent.
                if (!codeVerified) return AuthStrings.lookupTranslation(languageIndex, "Потвърдете телефонния номер с SMS код.");
                break;
            case 3: { // region and city
                // Region index 0 counts as no region, the same rule toJson uses.
                String state = stateIndex == 0 ? "" : ReminderManager.regionNames[stateIndex];
                if (state.isEmpty() || cityName().isEmpty()) {
                    return AuthStrings.lookupTranslation(languageIndex, "Изберете област и община.");
                }
                break;
            }
            case 4: // names
                if (trimmedText(firstNameField).isEmpty() || trimmedText(lastNameField).isEmpty()) {
                    return AuthStrings.lookupTranslation(languageIndex, "Въведете име и фамилия.");
                }
                break;
            case 5: { // password
                // In numeric mode the rule is 4 to 64 ASCII digits. Otherwise the rule is at least
                // 4 UTF-16 chars (the field takes at most 64) and at most 128 UTF-8 bytes, as at login.
                boolean passwordLengthOk = passwordNumericOnly
                    ? passwordField.getText().toString().matches("[0-9]{4,64}")
                    : passwordField.length() >= 4
                        && passwordField.getText().toString().getBytes(StandardCharsets.UTF_8).length <= 128;
                // With 64 Cyrillic letters, each two UTF-8 bytes, the text is exactly 128 bytes
                // and passes; in numeric mode any non-digit fails the pattern.
                if (!passwordLengthOk) {
                    return AuthStrings.lookupTranslation(languageIndex, "Паролата трябва да съдържа от 4 до 64 знака.");
                }
                // Checked only after the length rule, so a too-short password reports the length
                // message even if the two fields also differ.
                if (!passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    return AuthStrings.lookupTranslation(languageIndex, "Паролите не съвпадат.");
                }
                break;
            }
            case 6: // car
                // Normalizing first means the check, the field and any later toJson all see the
                // grouped form.
                normalizePlate();
                if (!AuthStrings.isValidName(plateField.getText().toString())) {
                    return AuthStrings.lookupTranslation(languageIndex, "Регистрационният номер може да съдържа до 16 знака без интервалите.");
                }
                break;
            case 7: // reminders
                for (EditText field : dateFields) {
                    // Empty dates are allowed; only filled ones must parse.
                    if (!trimmedText(field).isEmpty() && AuthStrings.toIsoDate(field.getText().toString().trim()) == null) {
                        return AuthStrings.lookupTranslation(languageIndex, "Въведете валидна дата ДД.ММ.ГГГГ.");
                    }
                }
                break;
            case 8: // disclaimer
                // The step cannot pass until the five-second countdown has run out.
                if (disclaimerRemainingMillis() > 0) {
                    return AuthStrings.lookupTranslation(languageIndex, "Прочетете отказа от отговорност.");
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Reapplies every translated text after languageIndex or countryIndex changes, copies each
     * hint into its field's content description, refreshes spinner rows, role descriptions and
     * selection, and ends by rebuilding the current step.
     */
    public final void refreshTexts() {
        String language = AuthStrings.lookupTranslation(languageIndex, "ЕЗИК: ") + AuthStrings.LANG_NAMES[languageIndex] + "  ▾";
        languageButton.setText(language);
        languageButton.setContentDescription(AuthStrings.lookupTranslation(languageIndex, "Език"));
        String country = AuthStrings.lookupTranslation(languageIndex, COUNTRY_LABELS[countryIndex]) + "  ▾";
        countryButton.setText(country);
        countryButton.setContentDescription(AuthStrings.lookupTranslation(languageIndex, COUNTRY_LABELS[countryIndex]));
        String backDescription = AuthStrings.lookupTranslation(languageIndex, "Назад");
        backButton.setContentDescription(backDescription);
        String nextDescription = AuthStrings.lookupTranslation(languageIndex, "Продължи");
        nextButton.setContentDescription(nextDescription);
        phoneField.setHint(AuthStrings.lookupTranslation(languageIndex, "Телефон *"));
        codeField.setHint(AuthStrings.lookupTranslation(languageIndex, "Код *"));
        firstNameField.setHint(AuthStrings.lookupTranslation(languageIndex, "Име *"));
        lastNameField.setHint(AuthStrings.lookupTranslation(languageIndex, "Фамилия *"));
        nicknameField.setHint(AuthStrings.lookupTranslation(languageIndex, "Прякор"));
        passwordField.setHint(AuthStrings.lookupTranslation(languageIndex, "Парола — 4 до 64 знака"));
        confirmPasswordField.setHint(AuthStrings.lookupTranslation(languageIndex, "Повтори паролата"));
        carMakeField.setHint(AuthStrings.lookupTranslation(languageIndex, "МАРКА  ▾"));
        plateField.setHint(AuthStrings.lookupTranslation(languageIndex, "Рег. номер"));
        for (EditText field : new EditText[] { phoneField, codeField, firstNameField, lastNameField, nicknameField, passwordField, confirmPasswordField, carMakeField, plateField }) {
            // The content descriptions copy the hints set just above, so this loop must stay after
            // them.
            field.setContentDescription(field.getHint());
        }
        sendCodeButton.setText(AuthStrings.lookupTranslation(languageIndex, "ИЗПРАТИ КОД"));
        verifyButton.setText(AuthStrings.lookupTranslation(languageIndex, "ПОТВЪРДИ КОДА"));
        consentCheck.setText(AuthStrings.lookupTranslation(languageIndex, "Съгласен/на съм да получа еднократен SMS. Google обработва номера за потвърждение и предотвратяване на злоупотреби."));
        disclaimerText.setText(
            AuthStrings.lookupTranslation(
                languageIndex,
                "Информацията за пътната обстановка и сигналите може да е неточна, непълна или неактуална.\n\n"
                    + "Тя не заменя пътните знаци, сигнализацията, официалните указания и преценката на водача.\n\n"
                    + "Спазвайте правилата за движение, следете реалната обстановка и използвайте приложението само когато е безопасно.\n\n"
                    + "Използвате приложението на собствена отговорност. Приложението не носи отговорност за действия и решения, "
                    + "основани на предоставената информация."
            )
        );
        stateSpinner.setContentDescription(AuthStrings.lookupTranslation(languageIndex, "Област"));
        citySpinner.setContentDescription(AuthStrings.lookupTranslation(languageIndex, "Община"));
        ((LocationSpinnerAdapter) stateSpinner.getAdapter()).notifyDataSetChanged();
        ((LocationSpinnerAdapter) citySpinner.getAdapter()).notifyDataSetChanged();
        for (int i = 0; i < dateFields.length; i++) {
            dateFields[i].setHint(AuthStrings.lookupTranslation(languageIndex, "ДД.ММ.ГГГГ"));
            dateFields[i].setContentDescription(AuthStrings.lookupTranslation(languageIndex, REMINDER_TITLES[i]) + AuthStrings.lookupTranslation(languageIndex, ", дата"));
            // Indices 0 to 3 update the fixed labels, and indices 4 and 5 update the hints of the
            // two title fields.
            if (i < stateLabels.length) {
                stateLabels[i].setText(AuthStrings.lookupTranslation(languageIndex, REMINDER_TITLES[i]));
            } else {
                reminderFields[i - 4].setHint(AuthStrings.lookupTranslation(languageIndex, "Име на напомняне ") + (i - 3));
            }
        }
        for (int i = 0; i < roleButtons.length; i++) {
            roleButtons[i].setContentDescription(AuthStrings.lookupTranslation(languageIndex, ReminderManager.roleLabels[i]));
        }
        updateRoleSelection();
        showStep();
    }

    /**
     * The null check lets this run even when a role button is not yet assigned.
     */
    public final void updateRoleSelection() {
        for (int i = 0; i < roleButtons.length; i++) {
            if (roleButtons[i] != null) {
                roleButtons[i].setSelected(i == roleIndex);
                roleButtons[i].invalidate();
            }
        }
    }

    // Past dates are marked as invalid; the selected field gets a thicker outline.
    public final void updateFieldHighlight(EditText field, boolean selected) {
        boolean invalid = false;
        // The loop only confirms that field is one of dateFields; reminder title fields skip it
        // and can never be marked invalid.
        for (EditText candidate : dateFields) {
            if (candidate != field) continue;
            String isoDate = AuthStrings.toIsoDate(trimmedText(field));
            long now = System.currentTimeMillis();
            // A date counts only if it survives the round trip through display form and back to
            // ISO form.
            if (AuthStrings.toIsoDate(AuthStrings.toDisplayDate(isoDate)) != null) {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(now);
                // Today is built in the same zero-padded year-month-day shape, so plain string
                // comparison orders the dates; only earlier days count as past, not today.
                String today = String.format(Locale.ROOT, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                if (isoDate.compareTo(today) < 0) invalid = true;
            }
            break;
        }
        // The cast relies on createEditText having installed a RoundedTriangleDrawable.
        RoundedTriangleDrawable background = (RoundedTriangleDrawable) field.getBackground();
        // For colour, invalid wins over selected: red for a past date, blue for the selected
        // field, grey otherwise; either state uses the 7-unit stroke instead of 4.
        background.strokeWidth = invalid || selected ? 7f : 4f;
        background.strokeColor = invalid ? 0xffff3030 : selected ? 0xff248bff : 0xff666060;
        background.invalidateSelf();
    }

    public final void showStep() {
        // The same view objects are added again on every call, and a view that still had a parent
        // could not be added again, so the column is emptied first.
        contentLayout.removeAllViews();
        scrollView.scrollTo(0, 0);
        // Only the disclaimer step gets the dark red background; every other step is black.
        setBackgroundColor(step == Step.DISCLAIMER ? 0xff680000 : Color.BLACK);
        switch (step.ordinal()) {
            case 0: { // phone
                addStepView(languageButton, 108, 0);
                addStepView(countryButton, 108, 50);
                addStepView(phoneField, 108, 50);
                // phoneNotice replaces the default subtitle but still goes through translation.
                String phone = phoneNotice == null ? "Въведете телефонния си\nномер" : phoneNotice;
                subtitleView.setText(AuthStrings.lookupTranslation(languageIndex, phone));
                addStepView(subtitleView, LinearLayout.LayoutParams.WRAP_CONTENT, 24);
                break;
            }
            case 1: // code
                addStepView(consentCheck, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                addStepView(sendCodeButton, 104, 24);
                addStepView(codeField, 108, 34);
                addStepView(verifyButton, 104, 24);
                subtitleView.setText(AuthStrings.lookupTranslation(languageIndex, "Моля, въведете получения код\nза достъп"));
                addStepView(subtitleView, LinearLayout.LayoutParams.WRAP_CONTENT, 24);
                break;
            case 2: // role
                titleView.setText(AuthStrings.lookupTranslation(languageIndex, "Моля, изберете категория *"));
                addStepView(titleView, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                for (VehicleIconView roleButton : roleButtons) addStepView(roleButton, 180, 24);
                break;
            case 3: // region and city
                addStepView(stateSpinner, 124, 0);
                addStepView(citySpinner, 124, 34);
                // Only the TAXI role gets the permit wording; every other role gets the plain
                // region-and-city prompt.
                subtitleView.setText(AuthStrings.lookupTranslation(languageIndex, "TAXI".equals(ROLES[roleIndex])
                    ? "Моля, въведете общината,\nза която имате валидно\nразрешително за\nтаксиметров превоз на\nпътници."
                    : "Моля, изберете област и община."));
                addStepView(subtitleView, LinearLayout.LayoutParams.WRAP_CONTENT, 40);
                break;
            case 4: // names
                titleView.setText(AuthStrings.lookupTranslation(languageIndex, "МОЛЯ ВЪВЕДЕТЕ"));
                addStepView(titleView, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                addStepView(firstNameField, 124, 22);
                addStepView(lastNameField, 124, 34);
                addStepView(nicknameField, 124, 51);
                subtitleView.setText(AuthStrings.lookupTranslation(languageIndex, "Прякорът Ви ще бъде видим само от вашите приятели"));
                addStepView(subtitleView, LinearLayout.LayoutParams.WRAP_CONTENT, 12);
                break;
            case 5: // password
                addStepView(passwordField, 124, 0);
                addStepView(confirmPasswordField, 124, 34);
                break;
            case 6: // car
                addStepView(carMakeField, 124, 0);
                addStepView(plateField, 160, 34);
                subtitleView.setText(AuthStrings.lookupTranslation(languageIndex, "НЕ Е ЗАДЪЛЖИТЕЛНО\n\nМарката и регистрационният номер се запазват към профила на сървъра. Не се показват в обикновените списъци."));
                addStepView(subtitleView, LinearLayout.LayoutParams.WRAP_CONTENT, 36);
                break;
            case 7: // reminders
                titleView.setText(AuthStrings.lookupTranslation(languageIndex, "НАПОМНЯНЕ"));
                addStepView(titleView, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                for (int i = 0; i < dateFields.length; i++) {
                    if (i < 4) addStepView(stateLabels[i], LinearLayout.LayoutParams.WRAP_CONTENT, 26);
                    else addStepView(reminderFields[i - 4], 108, 26);
                    addStepView(dateFields[i], 108, 12);
                }
                subtitleView.setText(
                    AuthStrings.lookupTranslation(
                        languageIndex,
                        "Датите и имената се запазват към профила на сървъра. Попълването не е задължително. При нов вход се възстановяват автоматично."
                    ) + "\n\n" + AuthStrings.lookupTranslation(languageIndex, "Едно известие дневно от 30 дни преди срока. За известията е нужно разрешение от телефона.")
                );
                addStepView(subtitleView, LinearLayout.LayoutParams.WRAP_CONTENT, 26);
                // The permission button appears only while an action is set;
                // setReminderPermissionAction rebuilds this step, so the button shows or
                // disappears at once.
                if (reminderPermissionAction != null) {
                    if (reminderPermissionButton == null) {
                        reminderPermissionButton = createButton(new ActionRunnable(this, 0), AuthStrings.lookupTranslation(languageIndex, "РАЗРЕШИ ИЗВЕСТИЯТА"));
                    }
                    reminderPermissionButton.setText(AuthStrings.lookupTranslation(languageIndex, "РАЗРЕШИ ИЗВЕСТИЯТА"));
                    addStepView(reminderPermissionButton, 104, 24);
                }
                break;
            case 8: // disclaimer
                titleView.setText(AuthStrings.lookupTranslation(languageIndex, "ОТКАЗ ОТ ОТГОВОРНОСТ"));
                addStepView(titleView, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                addStepView(disclaimerText, LinearLayout.LayoutParams.WRAP_CONTENT, 28);
                addStepView(countdownButton, 110, 30);
                break;
            default:
                break;
        }
        // The error line is added last on every step and hidden while empty, so the text that
        // setStep clears hides it.
        addStepView(errorView, LinearLayout.LayoutParams.WRAP_CONTENT, 24);
        errorView.setVisibility(errorView.length() == 0 ? GONE : VISIBLE);
        // Enabled states depend on the step, so they are refreshed after every rebuild.
        updateEnabledState();
        requestLayout();
    }

    /**
     * The message is itself a translation key; active picks the light red colour and false the
     * green one, and null clears and hides the line.
     */
    public final void showError(String message, boolean active) {
        errorView.setText(message == null ? "" : AuthStrings.lookupTranslation(languageIndex, message));
        errorView.setTextColor(active ? 0xffffa39b : 0xff82dfa2);
        errorView.setVisibility(errorView.length() == 0 ? GONE : VISIBLE);
    }

    /**
     * Recomputes every control's enabled state from busy, codeSent, codeVerified,
     * proofRetryAvailable, firstNameEditable, stateIndex and the disclaimer countdown; the setters
     * call it after changing one of these flags.
     */
    public final void updateEnabledState() {
        boolean enabled = !busy;
        backButton.setEnabled(enabled);
        backButton.setAlpha(busy ? 0.45f : 1f);
        // Next is blocked on the code step until the code is verified and on the disclaimer step
        // until the countdown ends; on that step it is also hidden.
        boolean nextEnabled = !busy && (step != Step.CODE || codeVerified) && (step != Step.DISCLAIMER || disclaimerRemainingMillis() == 0);
        nextButton.setEnabled(nextEnabled);
        nextButton.setAlpha(nextEnabled ? 1f : 0.4f);
        nextButton.setVisibility(step == Step.DISCLAIMER ? GONE : VISIBLE);
        // Phone and country lock once a code has been sent, so the number cannot change after
        // sending.
        phoneField.setEnabled(!busy && !codeVerified && !codeSent);
        countryButton.setEnabled(!busy && !codeVerified && !codeSent);
        languageButton.setEnabled(!busy);
        consentCheck.setEnabled(!busy && !codeVerified);
        if (reminderPermissionButton != null) reminderPermissionButton.setEnabled(!busy);
        sendCodeButton.setEnabled(!busy && !codeVerified && consentCheck.isChecked());
        codeField.setEnabled(!busy && codeSent && !codeVerified);
        // && binds tighter than ||: verify is allowed with the retry flag, or with a sent code of
        // exactly six digits, so 12345 keeps it disabled and 123456 enables it.
        verifyButton.setEnabled(!busy && !codeVerified && (proofRetryAvailable || codeSent && trimmedText(codeField).matches("[0-9]{6}")));
        for (EditText field : new EditText[] { firstNameField, lastNameField, nicknameField, passwordField, confirmPasswordField, carMakeField, plateField }) {
            field.setEnabled(!busy);
        }
        // Overrides the loop above, so the first name can stay locked even when not busy.
        firstNameField.setEnabled(!busy && firstNameEditable);
        stateSpinner.setEnabled(!busy);
        // The city spinner stays disabled until a region other than index 0 is chosen.
        citySpinner.setEnabled(!busy && stateIndex > 0);
        for (EditText field : dateFields) {
            if (field != null) field.setEnabled(!busy);
        }
        for (EditText field : reminderFields) {
            if (field != null) field.setEnabled(!busy);
        }
        for (View button : roleButtons) {
            if (button != null) button.setEnabled(!busy);
        }
        if (step == Step.DISCLAIMER) {
            long remaining = disclaimerRemainingMillis();
            // Seconds are rounded up: 3800 ms left shows 4 and 200 ms shows 1; only 0 ms switches
            // to the acknowledgment label and enables the button.
            String countdown = remaining > 0
                ? AuthStrings.lookupTranslation(languageIndex, "ПРОЧЕТЕТЕ · ") + ((remaining + 999) / 1000)
                : AuthStrings.lookupTranslation(languageIndex, "РАЗБРАХ");
            countdownButton.setText(countdown);
            countdownButton.setEnabled(!busy && remaining == 0);
            // A new background on each refresh turns red to green once the countdown ends; radius
            // and stroke scale with the screen, with the stroke never under one pixel.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(remaining > 0 ? 0xffa51717 : 0xff168647);
            drawable.setCornerRadius(20f * scale);
            drawable.setStroke(Math.max(1, Math.round(3f * scale)), 0xffffffff);
            countdownButton.setBackground(drawable);
        }
    }

    /**
     * Adds the view at full width with scaled height and top margin, and stores the unscaled pair
     * in a tag so onMeasure can rescale it when scale changes; a negative height means wrap
     * content. At scale 1.0155 a height of 108 becomes 110 pixels.
     */
    public final void addStepView(View view, int height, int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, height < 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : Math.round(height * scale));
        params.topMargin = Math.round(topMargin * scale);
        view.setTag(R.id.registration_base_size, new int[] { height, topMargin });
        contentLayout.addView(view, params);
    }

    /**
     * Returns, in order: inner width, inner height, grid cell size, back button x, button row y,
     * next button x, content left and content top, all inside the padding; onMeasure and onLayout
     * read this array by index.
     */
    public final int[] computeLayout() {
        int innerWidth = Math.max(1, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(1, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        boolean landscape = innerWidth > innerHeight;
        // The screen is treated as a grid of square cells, 4 by 2 in landscape and 2 by 4 in
        // portrait; the cell is the largest square that fits both ways.
        int columns = landscape ? 4 : 2;
        int rows = landscape ? 2 : 4;
        int gridCellSize = Math.min(innerWidth / columns, innerHeight / rows);
        int usedGridWidth = columns * gridCellSize;
        int usedGridHeight = rows * gridCellSize;
        // The divisors are columns - 1 and rows - 1, which are never zero with these grid sizes.
        int horizontalSpacing = (innerWidth - usedGridWidth) / (columns - 1);
        int verticalSpacing = (innerHeight - usedGridHeight) / (rows - 1);
        int buttonSpacing = Math.max(0, Math.min(horizontalSpacing, verticalSpacing));
        // Portrait 720 by 1280: cell is min(360, 320) = 320, spacings are 80 and 0 so
        // buttonSpacing is 0, the back button sits at x 40 and the row at y 0.
        int backButtonLeft = (innerWidth - (columns * gridCellSize + (columns - 1) * buttonSpacing)) / 2;
        int navigationY = (innerHeight - (rows * gridCellSize + (rows - 1) * buttonSpacing)) / 2;
        // Landscape 1280 by 720: cell 320, row at y 40, back button at x 0, and content starts one
        // cell to the right, at 320 + 8 = 328.
        int portraitNavigationDrop = landscape ? gridCellSize : 0;
        int contentLeft = portraitNavigationDrop + Math.round(gridCellSize * 13.0F / 500.0F);
        int contentTop;
        if (landscape) {
            contentTop = Math.round((float) innerHeight / 660f * 24);
        } else {
            float widthScale = (float) innerWidth / 709f;
            // For 720 by 1280 widthScale is about 1.0155; the two candidates are 24 + 320 = 344
            // and 386 + 0 = 386, so content starts at y 386.
            contentTop = Math.max(Math.round(widthScale * 24) + (navigationY + gridCellSize), Math.round(widthScale * 380) + navigationY);
        }
        // These three steps start the content right below the button row in portrait instead of at
        // the larger offset.
        if (step == Step.NAMES || step == Step.ROLE || step == Step.REMINDERS) {
            contentTop = landscape
                ? Math.round((float) innerHeight / 660f * 24)
                : Math.round((float) innerWidth / 709f * 24) + (navigationY + gridCellSize);
        }
        // The disclaimer ignores the grid and uses a 5% left inset and a 3.5% top inset.
        if (step == Step.DISCLAIMER) {
            contentLeft = Math.round(innerWidth * 0.050f);
            contentTop = Math.round(innerHeight * 0.035f);
        }
        // In landscape the next button sits three cells after the back button, in the last column;
        // in portrait it is in the second column, x 360 in the example.
        int topControlX = landscape ? backButtonLeft + (gridCellSize + buttonSpacing) * 3 : backButtonLeft + buttonSpacing + gridCellSize;
        return new int[] { innerWidth, innerHeight, gridCellSize, backButtonLeft, navigationY, topControlX, contentLeft, contentTop };
    }

    /**
     * Uses the same text size and padding rule as the fields in onMeasure, but lets text wrap to
     * two lines; popup rows also get the popup colour.
     */
    public final void styleSpinnerText(TextView view, boolean popup) {
        view.setTypeface(boldTypeface);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 53.76f);
        view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        view.setPadding(Math.round(34f * scale), Math.round(12f * scale), Math.round(20f * scale), Math.round(12f * scale));
        view.setSingleLine(false);
        view.setMaxLines(2);
        if (popup) view.setBackgroundColor(0xff181a1c);
    }

    /**
     * A fresh adapter is needed because the locality list depends on stateIndex; the enabled rule
     * repeats the one in updateEnabledState.
     */
    public final void refreshCitySpinner() {
        citySpinner.setAdapter(new LocationSpinnerAdapter(this, ReminderManager.getLocalityNames(stateIndex), false));
        // cityIndex must already be valid for the new list; restoreFromJson ensures this by
        // looking it up in that same list.
        citySpinner.setSelection(cityIndex, false);
        citySpinner.setEnabled(!busy && stateIndex > 0);
    }

    /**
     * Counts 5000 ms from disclaimerStartTime on the monotonic clock and clamps at 0, so 1200 ms
     * after entry it returns 3800.
     */
    public final long disclaimerRemainingMillis() {
        return Math.max(0, 5000 - (SystemClock.elapsedRealtime() - disclaimerStartTime));
    }

    /**
     * Restarts the tick that onDetachedFromWindow removed when the view comes back while on the
     * disclaimer step.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (step == Step.DISCLAIMER) post(disclaimerTick);
    }

    /**
     * Removes the pending tick and closes any open dialog so neither outlives the view.
     */
    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(disclaimerTick);
        dismissDialog();
        super.onDetachedFromWindow();
    }

    /**
     * Places the children from computeLayout and the sizes measured in onMeasure; both buttons are
     * one-cell squares on the same row. In the portrait example back spans x 40 to 360 and next x
     * 360 to 680, both y 0 to 320, and the scroll view starts at (8, 386).
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int[] layout = computeLayout();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        backButton.layout(paddingLeft + layout[3], paddingTop + layout[4],
            layout[3] + paddingLeft + layout[2], layout[4] + paddingTop + layout[2]);
        nextButton.layout(paddingLeft + layout[5], paddingTop + layout[4],
            layout[5] + paddingLeft + layout[2], layout[4] + paddingTop + layout[2]);
        scrollView.layout(paddingLeft + layout[6], layout[7] + paddingTop,
            scrollView.getMeasuredWidth() + (paddingLeft + layout[6]), scrollView.getMeasuredHeight() + (paddingTop + layout[7]));
        // The back button is hidden only on the disclaimer step, where the countdown button is the
        // way forward.
        backButton.setVisibility(step == Step.DISCLAIMER ? GONE : VISIBLE);
    }

    /**
     * Takes the full offered size, derives scale from it, rescales every tracked view, the plate,
     * the spinners and the step children, then measures the three children exactly.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must come first, because computeLayout reads getMeasuredWidth and getMeasuredHeight.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int[] layout = computeLayout();
        float reference;
        float referenceSize;
        if (layout[0] > layout[1]) {
            reference = layout[1];
            referenceSize = 660f;
        } else {
            reference = layout[0];
            referenceSize = 709f;
        }
        // Portrait scale is inner width over 709 and landscape scale is inner height over 660; a
        // width of 720 gives about 1.0155, while 200 would give 0.28 and is raised to 0.35.
        scale = Math.max(0.35f, reference / referenceSize);
        // The content is inset by contentLeft on both sides: 720 - 2 * 8 = 704 in the portrait
        // example.
        contentWidth = Math.max(1, layout[0] - layout[6] * 2);
        for (TextView view : trackedViews) {
            if (view == plateField) continue;
            // Base sizes are 30 for views tagged small (the date labels), 32 subtitle, 34
            // disclaimer, 27 error, 42 title and 53.76 for the rest; any Button is then forced to
            // 34.
            float baseTextSize = 30f;
            if (view == subtitleView) {
                baseTextSize = 32f;
            } else if (view == disclaimerText) {
                baseTextSize = 34f;
            } else if (view == errorView) {
                baseTextSize = 27f;
            } else if (view == titleView) {
                baseTextSize = 42f;
            } else if (!"small".equals(view.getTag())) {
                baseTextSize = 53.76f;
            }
            float textSize = baseTextSize * scale;
            if (view instanceof Button) textSize = scale * 34f;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Views with the shared outline get its scale updated and a scaled padding; the
            // drawable is redrawn only when the scale actually changed.
            if (view.getBackground() instanceof RoundedTriangleDrawable) {
                RoundedTriangleDrawable background = (RoundedTriangleDrawable) view.getBackground();
                if (background.scale != scale) {
                    background.scale = scale;
                    background.invalidateSelf();
                }
                view.setPadding(Math.round(scale * 34f), Math.round(scale * 8f), Math.round(scale * 20f), Math.round(scale * 8f));
            }
        }
        plateField.setPadding(Math.round(scale * 100f), 0, Math.round(scale * 12f), 0);
        float plateTextSize = scale * 107.52f;
        plateField.setTextSize(TypedValue.COMPLEX_UNIT_PX, plateTextSize);
        // Squeeze the plate text horizontally when it does not fit the available width.
        Paint paint = new Paint(plateField.getPaint());
        // The copied paint's size is set and its horizontal scale reset to 1, so an earlier
        // squeeze does not skew the measurement.
        paint.setTextSize(plateTextSize);
        paint.setTextScaleX(1f);
        float availableWidth = Math.max(1, contentWidth - plateField.getPaddingLeft() - plateField.getPaddingRight());
        float textWidth = paint.measureText(plateField.length() == 0 ? plateField.getHint().toString() : plateField.getText().toString());
        // The hint is measured while the field is empty; if 600 pixels are available and the text
        // measures 750, it is drawn at a horizontal scale of 0.8, otherwise at 1.
        plateField.setTextScaleX(textWidth > availableWidth ? availableWidth / textWidth : 1f);
        consentCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 30f);
        for (Spinner spinner : new Spinner[] { stateSpinner, citySpinner }) {
            RoundedTriangleDrawable background = (RoundedTriangleDrawable) spinner.getBackground();
            if (background.scale != scale) {
                background.scale = scale;
                background.invalidateSelf();
            }
            // Only the row shown as the current selection is restyled here; it may be absent
            // before the adapter has made one.
            if (spinner.getSelectedView() instanceof TextView) {
                styleSpinnerText((TextView) spinner.getSelectedView(), false);
            }
        }
        // Every child of contentLayout comes from addStepView, so each has the base-size tag, and
        // each is resized from its unscaled values.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            int[] baseSize = (int[]) child.getTag(R.id.registration_base_size);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            params.height = baseSize[0] < 0 ? LinearLayout.LayoutParams.WRAP_CONTENT : Math.round(baseSize[0] * scale);
            params.topMargin = Math.round(baseSize[1] * scale);
        }
        measureExactly(backButton, layout[2], layout[2]);
        measureExactly(nextButton, layout[2], layout[2]);
        // The scroll view gets the height below contentTop minus a scaled 24-pixel gap: 1280 - 386
        // - 24 = 870 in the portrait example.
        measureExactly(scrollView, contentWidth, Math.max(1, layout[1] - layout[7] - Math.round(scale * 24f)));
    }

    /**
     * Moves to targetStep and rebuilds the column; calling it with the current step changes
     * nothing apart from the plate normalization.
     */
    public void setStep(Step targetStep) {
        // Leaving the car step normalizes the plate whether or not validationError was called for
        // that step.
        if (step == Step.CAR && targetStep != Step.CAR) normalizePlate();
        if (targetStep == null) {
            throw new IllegalArgumentException("Missing step");
        }
        if (step != targetStep) {
            // Stops any running tick before the step changes; it is posted again below only if the
            // new step is the disclaimer.
            removeCallbacks(disclaimerTick);
            step = targetStep;
            // Each entry to the disclaimer restarts the five-second countdown.
            if (targetStep == Step.DISCLAIMER) disclaimerStartTime = SystemClock.elapsedRealtime();
            // Clearing the error here makes showStep hide the error line on the new step.
            errorView.setText("");
            showStep();
            if (step == Step.DISCLAIMER) post(disclaimerTick);
        }
    }

    /**
     * Rebuilds at once only on the phone step; elsewhere the notice is used the next time that
     * step is shown.
     */
    public void setPhoneNotice(String notice) {
        phoneNotice = notice;
        if (step == Step.PHONE) showStep();
    }

    /**
     * Only the enabled state depends on this flag, so no rebuild is needed.
     */
    public void setProofRetryAvailable(boolean available) {
        proofRetryAvailable = available;
        updateEnabledState();
    }

    /**
     * Rebuilds at once only on the reminders step, so the permission button appears or disappears
     * immediately.
     */
    public void setReminderPermissionAction(Runnable action) {
        reminderPermissionAction = action;
        if (step == Step.REMINDERS) showStep();
    }

    /**
     * Only enabled states change, so updateEnabledState is enough; it applies this flag after its
     * general loop.
     */
    public void setFirstNameEditable(boolean editable) {
        firstNameEditable = editable;
        updateEnabledState();
    }

    /**
     * Switches both password fields between digit-only and free-text input and changes the rule
     * validationError applies; typed text is kept, so a non-digit password entered before
     * switching to numeric fails the check.
     */
    public void setPasswordNumericOnly(boolean numericOnly) {
        passwordNumericOnly = numericOnly;
        for (EditText field : new EditText[] { passwordField, confirmPasswordField }) {
            field.setKeyListener(numericOnly ? DigitsKeyListener.getInstance("0123456789") : TextKeyListener.getInstance());
            field.setRawInputType(numericOnly ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD : 129);
            field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordField.setHint(
            AuthStrings.lookupTranslation(
                languageIndex,
                numericOnly ? "Парола — 4 до 64 знака" : "Нова парола — 4 до 64 знака"
            )
        );
    }

    /**
     * Fills the form from a JSON object in the shape toJson writes; null does nothing.
     */
    public final void restoreFromJson(JSONObject userData) {
        if (userData == null) return;
        restoring = true;
        try {
            // A missing key keeps the current language or country, but an unknown value falls to
            // index 0 through indexOfValue.
            languageIndex = indexOfValue(userData.optString("language_code", AuthStrings.LANG_CODES[languageIndex]), AuthStrings.LANG_CODES);
            countryIndex = indexOfValue(userData.optString("country_iso", AuthStrings.COUNTRY_CODES[countryIndex]), AuthStrings.COUNTRY_CODES);
            // A missing role defaults to TAXI (index 1), while an unrecognized one becomes DRIVER
            // (index 0).
            roleIndex = indexOfValue(userData.optString("driving_role", "TAXI"), ROLES);
            phoneField.setText(userData.optString("phone", ""));
            firstNameField.setText(userData.optString("f_name", ""));
            lastNameField.setText(userData.optString("l_name", ""));
            nicknameField.setText(userData.optString("nickname", ""));
            carMakeField.setText(userData.optString("car_make", ""));
            // setText fires the plate's text watchers just as typing would.
            plateField.setText(userData.optString("car_plate", ""));
            // stateIndex must be set before cityIndex, because the city is looked up in that
            // region's list; a missing state gives index 0, meaning no region.
            stateIndex = indexOfValue(userData.optString("state", ""), ReminderManager.regionNames);
            cityIndex = indexOfValue(userData.optString("city", ""), ReminderManager.getLocalityNames(stateIndex));
            // The selection is set without animation; refreshCitySpinner then puts in the matching
            // city list and selection.
            stateSpinner.setSelection(stateIndex, false);
            refreshCitySpinner();
            JSONObject reminders = userData.optJSONObject("reminders");
            for (int i = 0; i < dateFields.length; i++) {
                // Stored ISO dates are turned back into the typed display form; without a
                // reminders object every field is cleared.
                dateFields[i].setText(reminders == null ? "" : AuthStrings.toDisplayDate(reminders.optString(REMINDER_KEYS[i], "")));
            }
            for (int i = 0; i < reminderFields.length; i++) {
                reminderFields[i].setText(reminders == null ? "" : reminders.optString(REMINDER_KEYS[i + 4] + "_title", ""));
            }
            // Reapplies all texts for the restored language and rebuilds the current step.
            refreshTexts();
        } finally {
            // restoring is lowered and the field outlines recomputed even if something above
            // throws.
            restoring = false;
            clearFieldErrors();
        }
    }

    // The view hierarchy state is neither restored nor saved.
    @Override
    public final void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {}

    @Override
    public final void dispatchSaveInstanceState(SparseArray<Parcelable> container) {}
}
