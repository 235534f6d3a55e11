/*
 * Builds the driver profile settings form in code inside an overlay panel and fills it first from
 * cached preferences, then from the server on each start. saveProfile sends either a plain load
 * (null payload) or a request carrying a payload, tagged with requestTag; applyProfile then writes
 * the response into the fields, the preference cache under a shared lock, the application object
 * and the list of pending changes. The saving and ready flags, applied through setSaving, decide
 * which controls are enabled. onStop cancels tagged requests and clears the flags and password
 * fields, so the next onStart loads again.
 */
package com.example.taxipro;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import eu.lanlenor.authtest.ReminderManager;

import java.util.Objects;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserSettingsActivity extends BaseActivity {
    /**
     * Used as a plain zero throughout: the default selector for helper listeners and tasks, zero
     * padding, zero retries, no flags when hiding the keyboard, and the fallback index from
     * indexOf.
     */
    public static final int DEFAULT_FLAGS = 0;

    private static final String PREFS = "driver_prefs";
    private static final String FRIEND_DRAFT_PREFS = "friend_nickname_draft";

    /**
     * Length caps applied in createInputField: password fields take 64 characters, numeric fields
     * 15 and all other text fields 100.
     */
    private static final int MAX_LOGIN_LENGTH = 100;
    private static final int MAX_PHONE_LENGTH = 15;
    private static final int MAX_PASSWORD_LENGTH = 64;

    /**
     * Every request from this screen carries this tag, so onStop can cancel all of them with one
     * cancelAll call.
     */
    public final Object requestTag = new Object();

    public EditText phoneField;
    public EditText firstNameField;
    public EditText lastNameField;
    public EditText nicknameField;
    public EditText currentPasswordField;
    public EditText newPasswordField;
    public EditText confirmPasswordField;
    public Spinner regionSpinner;
    public Spinner municipalitySpinner;
    public TextView statusView;
    public TextView pendingText;
    public LinearLayout pendingContainer;
    public AppCompatButton deleteButton;

    public OverlayPanel screen;
    public Typeface typeface;
    public float scale;

    /**
     * Driver id and token captured in onCreate; isSessionMatching compares them with the current
     * values on every start.
     */
    public String ownerId;
    public String profileKey;
    public JSONObject profile;
    public int regionIndex;
    /**
     * Server revision of the last applied profile, taken from the response in applyProfile.
     */
    public int revision;

    /**
     * True while a request is in flight; it blocks back navigation and the automatic load in
     * onStart.
     */
    public boolean saving;
    /**
     * setSaving enables the editable controls only when this is true and no request is running;
     * onStop resets it to false.
     */
    public boolean ready;
    public boolean started;
    /**
     * Raised only around spinner selections and adapter swaps made from code.
     */
    public boolean populating;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When ReminderManager reports ready, the screen hands off through
        // DriverStore.continueAfter and finishes before any view is built.
        if (ReminderManager.isReady()) {
            store.DriverStore.continueAfter(this, "PROFILE");
            finish();
            return;
        }

        androidx.activity.EdgeToEdge.enable(this);

        ownerId = TaxiUtils2.getDriverId(this);
        profileKey = ApiSecrets.token;
        typeface = Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf");

        Resources resources = getResources();
        // Scale relative to a 709-pixel short side; for example a 1080x2340 screen gives 1080/709
        // ≈ 1.523, so the 354-unit action button becomes round(539.2) = 539 pixels.
        scale = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels) / 709f;

        screen = new OverlayPanel(
                this,
                "НАСТРОЙКИ ПОТРЕБИТЕЛ",
                new UserSettingsTask(this, DEFAULT_FLAGS),
                R.drawable.ic_btn_save,
                new UserSettingsTask(this, 1),
                "ЗАПАМЕТИ");
        KeyUtils.styleCircleButton(screen.actionButton, Math.round(scale * 354f));

        statusView = createLabel("Зареждане… Натиснете тук за нов опит.");
        // The status label doubles as a tap target through a click listener with selector 0;
        // saveProfile overwrites its text when a request starts.
        statusView.setOnClickListener(new UserSettingsClickListener(this, DEFAULT_FLAGS));
        screen.topContent.addView(statusView);

        pendingText = createLabel("");
        screen.topContent.addView(pendingText);

        // Holds one cancel label per pending change; applyProfile rebuilds it and setSaving
        // enables its children together with the form.
        pendingContainer = new LinearLayout(this);
        pendingContainer.setOrientation(LinearLayout.VERTICAL);
        screen.topContent.addView(pendingContainer);

        addLabel("Промяната на телефона влиза в сила след 24 часа.");
        phoneField = createInputField("Телефон", true, false);
        addLabel("Промяната на областта влиза в сила след 24 часа.");
        regionSpinner = new Spinner(this, Spinner.MODE_DROPDOWN);
        regionSpinner.setContentDescription("Област");
        regionSpinner.setPopupBackgroundDrawable(new ColorDrawable(-15197668));
        addStyledField(regionSpinner);
        addLabel("Промяната на общината влиза в сила след 24 часа.");
        municipalitySpinner = new Spinner(this, Spinner.MODE_DROPDOWN);
        municipalitySpinner.setContentDescription("Община");
        municipalitySpinner.setPopupBackgroundDrawable(new ColorDrawable(-15197668));
        addStyledField(municipalitySpinner);
        // The municipality spinner starts with the list for index 0 and is refilled below once the
        // cached region is known.
        regionSpinner.setAdapter(new ChoiceListAdapter(this, Registration1.regionNames));
        municipalitySpinner.setAdapter(new ChoiceListAdapter(this, Registration1.getMunicipalities(DEFAULT_FLAGS)));
        regionSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, DEFAULT_FLAGS));
        addLabel("Името е заключено. Корекция — чрез SUPER ADMIN.");
        firstNameField = createInputField("Име", false, false);
        // firstNameField is left out of setSaving's list, so it stays disabled and dimmed for the
        // whole life of the screen.
        firstNameField.setEnabled(false);
        firstNameField.setAlpha(0.6f);
        addLabel("Прякор — видим само за Вашите приятели.");
        nicknameField = createInputField("Прякор", false, false);
        addLabel("Фамилия");
        lastNameField = createInputField("Фамилия", false, false);
        addLabel("За смяна на телефон или парола въведете текущата парола.");
        currentPasswordField = createInputField("Текуща парола", false, true);
        addLabel("За смяна на парола попълнете двете полета. Иначе ги оставете празни.");
        newPasswordField = createInputField("Нова парола", false, true);
        confirmPasswordField = createInputField("Повтори новата парола", false, true);
        confirmPasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Only the last password field ends with the Done action; every other field gets Next from
        // createInputField.
        confirmPasswordField.setOnEditorActionListener(new EditorActionHandler(6, this));

        // Cached values let the form show data at once while the server load runs; applyProfile
        // writes these same keys back after a newer or equal revision arrives.
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        phoneField.setText(prefs.getString("phone", ""));
        firstNameField.setText(prefs.getString("f_name", ""));
        lastNameField.setText(prefs.getString("l_name", ""));
        nicknameField.setText(prefs.getString("nickname", ""));

        populating = true;
        // indexOf falls back to 0, so an empty or unknown cached region selects the first entry
        // and the matching municipality list.
        regionIndex = indexOf(prefs.getString("state", ""), Registration1.regionNames);
        // The false argument turns off the selection animation; the municipality adapter is then
        // replaced so its list matches the chosen region.
        regionSpinner.setSelection(regionIndex, false);
        String[] municipalities = Registration1.getMunicipalities(regionIndex);
        municipalitySpinner.setAdapter(new ChoiceListAdapter(this, municipalities));
        municipalitySpinner.setSelection(indexOf(prefs.getString("city", ""), municipalities), false);
        populating = false;

        deleteButton = new AppCompatButton(this, null);
        deleteButton.setText("ИЗТРИВАНЕ НА ПРОФИЛ");
        deleteButton.setContentDescription("Изтриване на собствения профил");
        deleteButton.setTypeface(typeface);
        deleteButton.setTextColor(-40607);
        deleteButton.setTextSize(16f);
        deleteButton.setAllCaps(false);
        AppCompatButton actionButton = deleteButton;
        // No tint over the stroke background set below.
        androidx.core.view.ViewCompat.setBackgroundTintList(actionButton, null);
        RoundedStrokeDrawable deleteButtonBackground = new RoundedStrokeDrawable();
        deleteButtonBackground.setScale(scale);
        deleteButton.setBackground(deleteButtonBackground);
        // Height is the larger of 56dp and 124 scaled units; at scale 1.523 and density 2.75 that
        // is max(154, 189) = 189 pixels.
        deleteButton.setMinHeight(Math.max(dp(56), Math.round(scale * 124f)));
        deleteButton.setPadding(dp(12), dp(16), dp(12), dp(16));
        deleteButton.setOnClickListener(new UserSettingsClickListener(this, 1));
        screen.addContentView(deleteButton);

        setContentView(screen);
        // With ready still false, this leaves the editable fields disabled but the delete button
        // enabled.
        setSaving(false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        started = true;

        // A driver id or token that changed since onCreate closes the screen instead of loading
        // data for a different session.
        if (!isSessionMatching()) {
            finish();
            return;
        }
        if (started && !saving) {
            // A null payload makes this a plain load of the current profile.
            saveProfile(null);
        }
    }

    @Override
    public final void onStop() {
        started = false;
        // Volley does not deliver responses for cancelled requests, so a late reply cannot reach
        // the stopped screen; clearing saving and ready lets the next onStart reload.
        RequestQueueHolder.getRequestQueue(this).cancelAll(requestTag);
        saving = false;
        ready = false;

        // Password text is cleared on every stop; with state saving off for these fields it is not
        // restored either.
        currentPasswordField.setText("");
        newPasswordField.setText("");
        confirmPasswordField.setText("");
        super.onStop();
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while a request is running, so the screen cannot close mid-save.
        if (!saving) {
            hideKeyboard();
            finish();
        }
    }

    public final boolean isSessionMatching() {
        // The token is compared with Objects.equals because it may be null; ownerId must be
        // non-null for the first comparison.
        return ownerId.equals(TaxiUtils2.getDriverId(this)) && Objects.equals(profileKey, ApiSecrets.token);
    }

    public final void setSaving(boolean isSaving) {
        // Computed from the argument before the field is updated: editable controls need ready and
        // no request, while the delete button tracks only the request.
        boolean enabled = ready && !isSaving;
        saving = isSaving;
        deleteButton.setEnabled(!isSaving);
        View[] editableFields = {
                phoneField,
                lastNameField,
                nicknameField,
                currentPasswordField,
                newPasswordField,
                confirmPasswordField,
                regionSpinner,
        };
        // The bound 7 matches the length of editableFields.
        for (int i = 0; i < 7; i++) {
            editableFields[i].setEnabled(enabled);
        }
        // Municipality needs a region other than position 0; a region at position 0 keeps it
        // disabled even when the form is otherwise enabled.
        municipalitySpinner.setEnabled(enabled && regionSpinner.getSelectedItemPosition() > 0);
        screen.actionButton.setEnabled(enabled);
        screen.actionButton.setAlpha(enabled ? 1f : 0.3f);
        for (int i = 0; i < pendingContainer.getChildCount(); i++) {
            pendingContainer.getChildAt(i).setEnabled(enabled);
        }
    }

    public final void saveProfile(JSONObject deletePayload) {
        // Controls are locked before the session check below, so the form is already disabled when
        // an early error is shown.
        setSaving(true);
        statusView.setText(deletePayload == null ? "Зареждане…" : "Запаметяване…");

        Object tag = requestTag;
        // Both failure paths below report through this holder, which also receives the payload.
        RouteSessionHolder holder = new RouteSessionHolder(this, deletePayload, 16, false);
        Context appContext = getApplicationContext();
        String key = ApiSecrets.token;
        String userId = appContext.getSharedPreferences(PREFS, MODE_PRIVATE).getString("id", "");

        // With no token or no stored driver id, no request is sent and the error goes through the
        // holder.
        if (key == null || key.isEmpty() || userId.isEmpty()) {
            holder.showLoadError("Нужен е вход в профила.");
            return;
        }
        RegistrationCallback listener = new RegistrationCallback(appContext, userId, key, holder);
        RegistrationCallback errorListener = new RegistrationCallback(appContext, userId, key, holder);
        // The first argument is 0 for a load without a body and 1 when a payload is sent.
        Request<?> request = new ApiRequest(
                deletePayload == null ? DEFAULT_FLAGS : 1,
                deletePayload,
                listener,
                errorListener,
                appContext,
                userId,
                key);
        request.setShouldCache(false);
        request.setTag(tag);
        // A 15-second timeout with zero retries, so a slow request is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, DEFAULT_FLAGS, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A RuntimeException while queueing is turned into a visible error rather than crashing
        // the screen.
        try {
            RequestQueueHolder.getRequestQueue(appContext).add(request);
        } catch (RuntimeException e) {
            holder.showLoadError("Заявката не може да започне. Опитайте отново.");
        }
    }

    /**
     * Requires profile, revision, pending and server_time in the result, with each profile key
     * present; a missing key throws JSONException and stops the update partway.
     */
    public static void applyProfile(UserSettingsActivity activity, JSONObject result) throws JSONException {
        activity.profile = result.getJSONObject("profile");
        activity.revision = result.getInt("revision");

        activity.phoneField.setText(activity.profile.getString("phone"));
        activity.firstNameField.setText(activity.profile.getString("first_name"));
        activity.lastNameField.setText(activity.profile.getString("last_name"));
        activity.nicknameField.setText(activity.profile.getString("nickname"));

        // The same bracketed selection as in onCreate, driven by the server's region and
        // municipality.
        activity.populating = true;
        String[] regions = Registration1.regionNames;
        activity.regionIndex = indexOf(activity.profile.getString("region"), regions);
        activity.regionSpinner.setSelection(activity.regionIndex, false);
        String[] municipalities = Registration1.getMunicipalities(activity.regionIndex);
        activity.municipalitySpinner.setAdapter(new ChoiceListAdapter(activity, municipalities));
        activity.municipalitySpinner.setSelection(indexOf(activity.profile.getString("municipality"), municipalities), false);
        activity.populating = false;

        // Password fields are emptied after every applied response, whatever was sent.
        activity.currentPasswordField.setText("");
        activity.newPasswordField.setText("");
        activity.confirmPasswordField.setText("");

        // Cache writes for the profile happen under KeyUtils.SYNC_LOCK, like the saveDriverPrefs writes.
        synchronized (KeyUtils.SYNC_LOCK) {
            PartnerAccessManager.applyPartnerAccess(activity, TaxiUtils2.getDriverId(activity), result);
            JSONObject profileValue = result.getJSONObject("profile");
            int newRevision = result.getInt("revision");
            String driverId = TaxiUtils2.getDriverId(activity);
            // With the same owner and a stored revision of 7, a response with revision 7 or 8 is
            // written and 6 is skipped; a different owner, or no stored revision (read as -1),
            // always writes.
            SharedPreferences prefs = activity.getSharedPreferences(PREFS, MODE_PRIVATE);
            // Cache the profile unless an equal or newer revision is stored for the same driver.
            if (!driverId.equals(prefs.getString("profile_owner", ""))
                    || newRevision >= prefs.getInt("profile_revision", -1)) {
                String phone = profileValue.getString("phone");
                String firstName = profileValue.getString("first_name");
                String lastName = profileValue.getString("last_name");
                String nickname = profileValue.getString("nickname");
                String region = profileValue.getString("region");
                String municipality = profileValue.getString("municipality");
                prefs.edit()
                        .putString("phone", phone)
                        .putString("f_name", firstName)
                        .putString("l_name", lastName)
                        .putString("nickname", nickname)
                        .putString("state", region)
                        .putString("city", municipality)
                        .putString("profile_owner", driverId)
                        .putInt("profile_revision", newRevision)
                        .apply();
                // The same six values are mirrored into the application object's fields, but only
                // when the cache itself is written.
                GlobalClass global = (GlobalClass) activity.getApplicationContext();
                global.deviceId = phone;
                global.driverPhone = firstName;
                global.companyName = lastName;
                global.lastError = nickname == null ? "" : nickname;
                global.licensePlate = region;
                global.vehicleNumber = municipality;
            }
        }
        // Runs after every applied response, outside the lock and regardless of the revision
        // check.
        activity.getSharedPreferences(FRIEND_DRAFT_PREFS, MODE_PRIVATE).edit().putBoolean("pending", false).apply();

        // Cancel labels are rebuilt from scratch, so labels for changes no longer pending
        // disappear.
        activity.pendingContainer.removeAllViews();
        StringBuilder pendingLines = new StringBuilder();
        JSONObject pending = result.getJSONObject("pending");
        // Only these two keys are read; an entry that is missing or not an object is skipped by
        // optJSONObject.
        String[] pendingKeys = {"phone", "area"};
        for (int i = 0; i < 2; i++) {
            String key = pendingKeys[i];
            JSONObject item = pending.optJSONObject(key);
            if (item == null) {
                continue;
            }
            String label;
            if (key.equals("phone")) {
                label = "Телефон: " + item.getString("value");
            } else {
                label = "Област / община: " + item.getString("region") + " / " + item.getString("municipality");
            }
            // Remaining hours, rounded up, from server time so the device clock does not matter;
            // 5401 seconds gives (5401+3599)/3600 = 2, 3600 gives 1, and a past time is clamped to
            // 0.
            long hours = Math.max(0, (item.getLong("apply_at") - result.getLong("server_time") + 3599) / 3600);
            // apply_at is in seconds, so it is multiplied by 1000 for the millisecond value
            // DateFormat expects, shown in the device's time zone.
            pendingLines.append(label).append("\nВлиза в сила: ")
                    .append(DateFormat.format("dd.MM.yyyy HH:mm", item.getLong("apply_at") * 1000))
                    .append(" (остават ").append(hours).append(" ч.)\n");
            TextView cancelButton = activity.createLabel(
                    "ОТКАЖИ ПРОМЯНАТА — " + (key.equals("phone") ? "ТЕЛЕФОН" : "ОБЛАСТ / ОБЩИНА"));
            cancelButton.setTextColor(-12409355);
            // Each cancel label passes its own pending key to its click listener.
            cancelButton.setOnClickListener(new AcknowledgeClickListener(9, activity, key));
            activity.pendingContainer.addView(cancelButton);
        }
        String pendingError = result.optString("pending_error", "");
        if (!pendingError.isEmpty()) {
            pendingLines.append(pendingError);
        }
        activity.pendingText.setText(pendingLines);
        // The text view is hidden when there is neither a pending change nor a pending error.
        activity.pendingText.setVisibility(pendingLines.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public final EditText createInputField(String hint, boolean numeric, boolean password) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setContentDescription(hint);
        field.setId(View.generateViewId());
        // Password fields opt out of view state saving, so the system does not restore their text
        // after recreation.
        field.setSaveEnabled(!password);
        field.setSingleLine(true);
        field.setTextColor(-1);
        field.setHintTextColor(-5592406);
        field.setIncludeFontPadding(false);
        field.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        if (numeric) {
            field.setInputType(InputType.TYPE_CLASS_NUMBER
                    | (password ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
        } else {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS
                    | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        }

        if (numeric) {
            // setKeyListener also resets the input type to the listener's own, so the raw type is
            // set again below to keep the password variation.
            field.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
        if (numeric) {
            field.setRawInputType(InputType.TYPE_CLASS_NUMBER
                    | (password ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0));
        }
        if (password) {
            FormUtils.configureInputField(field, false);
            if (Build.VERSION.SDK_INT >= 26) {
                // Autofill exists only from API 26, hence the version check.
                NotificationHelper.disableAutofill(field);
            }
        }
        field.setTypeface(typeface);
        FlightAlerts.setScaledTextSize(field, scale);
        // The cap is chosen by kind: password 64 first, then numeric 15, otherwise 100.
        field.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(password
                        ? MAX_PASSWORD_LENGTH
                        : numeric ? MAX_PHONE_LENGTH : MAX_LOGIN_LENGTH)
        });
        field.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        addStyledField(field);
        return field;
    }

    public final void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(screen.getWindowToken(), DEFAULT_FLAGS);
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel; 56 at density 2.75 gives 154.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final TextView createLabel(String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextColor(-4473925);
        label.setTypeface(typeface);
        label.setTextSize(14f);
        label.setPadding(dp(4), dp(10), dp(4), dp(6));
        return label;
    }

    public final void addLabel(String text) {
        screen.topContent.addView(createLabel(text));
    }

    public final void addStyledField(View view) {
        RoundedStrokeDrawable fieldBackground = new RoundedStrokeDrawable();
        fieldBackground.setScale(scale);
        view.setBackground(fieldBackground);
        view.setPadding(Math.round(scale * 34f), DEFAULT_FLAGS, Math.round(scale * 20f), DEFAULT_FLAGS);
        // Full width (-1) and a height of 124 scaled units, about 189 pixels at scale 1.523.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, Math.round(scale * 124f));
        params.topMargin = Math.round(scale * 14f);
        params.bottomMargin = Math.round(scale * 10f);
        screen.topContent.addView(view, params);
    }

    /**
     * Password fields are returned as typed, so leading or trailing spaces count; all other fields
     * are trimmed.
     */
    public final String readText(EditText field) {
        String value = field.getText().toString();
        if (field == currentPasswordField || field == newPasswordField || field == confirmPasswordField) {
            return value;
        }
        return value.trim();
    }

    /**
     * Returns 0 when the value is null or not found, so an unknown value selects the first entry.
     */
    public static int indexOf(String value, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return DEFAULT_FLAGS;
    }
}
