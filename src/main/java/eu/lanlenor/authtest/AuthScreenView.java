/*
 * Builds the whole authentication screen in code: a stretched background image, a scrolling
 * AuthFormLayout holding the phone and password fields, the action buttons, two toggles and a
 * message line, and a version label pinned to the bottom. Every form child is a public final field
 * so AuthFormLayout can measure and place it and outside code can reach it. Click and editor
 * listeners are attached during construction, and refreshTexts then fills localized hints, labels
 * and descriptions; it is public and can run again later. showMessage and setBusy are the runtime
 * calls for reporting results and blocking input.
 */
package eu.lanlenor.authtest;

import com.example.taxipro.R;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.version.CaptchaAuthenticator;

import com.example.taxipro.NotificationHelper;

import java.util.WeakHashMap;

public final class AuthScreenView extends FrameLayout {

    /**
     * Bold font loaded from the app assets once and shared by the screen's text views.
     */
    public final Typeface typeface;
    public final EditText phoneField;
    public final EditText passwordField;
    public final Button loginButton;
    public final Button registerButton;
    public final Button contactButton;
    public final Button exitButton;
    public final ImageButton togglePasswordButton;
    public final TextView keyboardToggle;
    public final Button forgotButton;
    public final Button googleButton;
    public final TextView errorText;
    public final TextView versionText;
    public boolean interactive = true;
    /**
     * Bottom padding of the scroll view in pixels (36 dp); AuthFormLayout subtracts it from
     * windowHeight to get the visible height.
     */
    public int bottomPadding;
    /**
     * Height offered to this view in the latest measure pass; AuthFormLayout reads it while it is
     * being measured.
     */
    public int windowHeight;

    public AuthScreenView(AuthTestActivity activity) {
        super(activity);
        typeface = Typeface.createFromAsset(activity.getAssets(), "montserrat_bold.ttf");
        setBackgroundColor(Color.BLACK);

        // Full-screen background, stretched without keeping its aspect ratio and hidden from
        // accessibility services.
        ImageView backgroundImage = new ImageView(activity);
        backgroundImage.setImageResource(R.drawable.auth_background);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(backgroundImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The layout only stores a reference to this screen and reads the child fields later,
        // while measuring, so it can be created before they exist.
        AuthFormLayout layout = new AuthFormLayout(this, activity);

        // Hints and labels given here are replaced by refreshTexts at the end of the constructor,
        // whose phone hint differs from this one.
        phoneField = createField(activity, "Телефон", false, R.drawable.ic_phone);
        passwordField = createField(activity, "Парола", true, R.drawable.ic_password);
        forgotButton = createButton(activity, "ЗАБРАВЕНА ПАРОЛА", R.drawable.auth_button);
        googleButton = createButton(activity, "ВХОД С GOOGLE", R.drawable.auth_button);
        loginButton = createButton(activity, "ВХОД", R.drawable.auth_button_login);
        registerButton = createButton(activity, "РЕГИСТРАЦИЯ", R.drawable.auth_button_red);
        contactButton = createButton(activity, "ВРЪЗКА С НАС", R.drawable.auth_button_gray);
        exitButton = createButton(activity, "ИЗХОД", R.drawable.auth_button_green);
        togglePasswordButton = new ImageButton(activity);
        togglePasswordButton.setImageResource(R.drawable.ic_password_toggle);
        togglePasswordButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        togglePasswordButton.setBackgroundColor(Color.TRANSPARENT);
        togglePasswordButton.setContentDescription("Покажи паролата");
        // Click handling is delegated to listener objects built with this screen and a numeric
        // code.
        togglePasswordButton.setOnClickListener(new DispatchClickListener(2, this));
        // Plain TextView made clickable and focusable so it acts as a button; AuthFormLayout sizes
        // it and places it inside the password field.
        keyboardToggle = new TextView(activity);
        keyboardToggle.setText("123");
        keyboardToggle.setTextColor(Color.WHITE);
        keyboardToggle.setGravity(Gravity.CENTER);
        keyboardToggle.setTypeface(typeface);
        keyboardToggle.setClickable(true);
        keyboardToggle.setFocusable(true);
        keyboardToggle.setContentDescription("ABC / 123");
        keyboardToggle.setOnClickListener(new ClickHandler(2, this, activity));

        // The phone field offers a Next action and the password field a Done action; both go to
        // EditorActionListener, told apart by index 0 or 1.
        phoneField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phoneField.setOnEditorActionListener(new EditorActionListener(this, 0));
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordField.setOnEditorActionListener(new EditorActionListener(this, 1));

        errorText = new TextView(activity);
        errorText.setTypeface(typeface);
        errorText.setGravity(Gravity.CENTER);
        errorText.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // INVISIBLE rather than GONE keeps the message measured, so AuthFormLayout always has a
        // height for it; the polite live region has screen readers announce new text.
        errorText.setVisibility(INVISIBLE);

        // Adding order sets drawing order, so the two toggles, added after the password field,
        // draw on top of it.
        for (View child : new View[]{phoneField, passwordField, loginButton, registerButton,
                contactButton, exitButton, forgotButton, googleButton, togglePasswordButton, keyboardToggle, errorText}) {
            layout.addView(child);
        }
        // The layout itself takes the initial focus, so neither field starts focused.
        layout.setFocusableInTouchMode(true);
        layout.requestFocus();
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The padding leaves room at the bottom, where the version label sits, while unclipped
        // content can still scroll into that area.
        scrollView.setClipToPadding(false);
        bottomPadding = Math.round(36 * getResources().getDisplayMetrics().density);
        scrollView.setPadding(0, 0, 0, bottomPadding);
        // WRAP_CONTENT height lets AuthFormLayout pick its own height in onMeasure.
        scrollView.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        versionText = new TextView(activity);
        versionText.setText(ReminderManager.getAppVersionLabel(activity));
        versionText.setTextColor(0xFFDDDDDD);
        versionText.setTextSize(13f);
        versionText.setTypeface(typeface);
        versionText.setGravity(Gravity.CENTER);
        versionText.setSingleLine(true);
        versionText.setIncludeFontPadding(false);
        LayoutParams versionParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        versionParams.bottomMargin = Math.round(10 * getResources().getDisplayMetrics().density);
        addView(versionText, versionParams);
        // CaptchaAuthenticator, given this screen and the scroll view, serves as the window-insets
        // listener; requestApplyInsets asks for a fresh dispatch so it runs once at start.
        CaptchaAuthenticator scrollListener = new CaptchaAuthenticator((Object) this, scrollView);
        ViewCompat.setOnApplyWindowInsetsListener(this, scrollListener);
        ViewCompat.requestApplyInsets(this);
        refreshTexts();
    }

    /**
     * Builds a single-line button with the given text and background. Tint, state animator,
     * minimum sizes and font padding are cleared so the drawable and the exact sizes from
     * AuthFormLayout apply as given. styleField later casts the background to GradientDrawable, so
     * each resource passed here must inflate to one.
     */
    public final Button createButton(AuthTestActivity activity, String text, int background) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTypeface(typeface);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(background);
        button.setBackgroundTintList(null);
        button.setStateListAnimator(null);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        button.setIncludeFontPadding(false);
        button.setSingleLine(true);
        return button;
    }

    /**
     * Builds a phone or password field with a start icon. The phone field accepts only digits,
     * plus and space through DigitsKeyListener; the password field accepts any text and is masked.
     */
    public final EditText createField(AuthTestActivity activity, String text, boolean password, int iconRes) {
        EditText field = new EditText(activity);
        field.setHint(text);
        field.setContentDescription(text);
        field.setKeyListener(password
                ? TextKeyListener.getInstance()
                : DigitsKeyListener.getInstance("0123456789+ "));
        // setRawInputType changes only the keyboard class and keeps the key listener chosen above.
        field.setRawInputType(password
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_PHONE);
        field.setSingleLine(true);
        if (password) field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        field.setId(View.generateViewId());
        // State saving is off for the field itself and from its parent, so typed text, including
        // the password, is not restored after the view is recreated.
        field.setSaveEnabled(false);
        field.setSaveFromParentEnabled(false);
        // Autofill hints exist only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.enableAutofill(field);
            field.setAutofillHints(password
                    ? View.AUTOFILL_HINT_PASSWORD
                    : View.AUTOFILL_HINT_USERNAME);
        }
        field.setBackgroundResource(R.drawable.auth_button);
        field.setBackgroundTintList(null);
        field.setTextColor(Color.WHITE);
        field.setHintTextColor(0xFFBFBFBF);
        field.setTypeface(typeface);
        field.setIncludeFontPadding(false);
        // The icon starts at its intrinsic bounds; AuthFormLayout rescales it on every measure
        // pass.
        field.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        return field;
    }

    /**
     * Every hint, label and description passes through AuthStrings.localizeErrorCode, with the
     * text written here as its key.
     */
    public final void refreshTexts() {
        phoneField.setHint(AuthStrings.localizeErrorCode(getContext(), "Телефон (+код)"));
        passwordField.setHint(AuthStrings.localizeErrorCode(getContext(), "Парола"));
        phoneField.setContentDescription(AuthStrings.localizeErrorCode(getContext(), "Телефон"));
        passwordField.setContentDescription(AuthStrings.localizeErrorCode(getContext(), "Парола"));
        googleButton.setText(AuthStrings.localizeErrorCode(getContext(), "ВХОД С GOOGLE"));
        forgotButton.setText(AuthStrings.localizeErrorCode(getContext(), "ЗАБРАВЕНА ПАРОЛА"));
        loginButton.setText(AuthStrings.localizeErrorCode(getContext(), "ВХОД"));
        registerButton.setText(AuthStrings.localizeErrorCode(getContext(), "РЕГИСТРАЦИЯ"));
        contactButton.setText(AuthStrings.localizeErrorCode(getContext(), "ВРЪЗКА С НАС"));
        exitButton.setText(AuthStrings.localizeErrorCode(getContext(), "ИЗХОД"));
        // With no transformation method the password is unmasked, so the hide description is used;
        // otherwise the show description.
        togglePasswordButton.setContentDescription(AuthStrings.localizeErrorCode(getContext(), passwordField.getTransformationMethod() == null ? "Скрий паролата" : "Покажи паролата"));
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored before super.onMeasure, because AuthFormLayout is measured inside that call and
        // must see this pass's height.
        windowHeight = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null message clears the line; any other message is localized first. Visibility follows the
     * localized length, so a message that localizes to empty also hides the line. Only shown text
     * posts a BackgroundTask, built with code 2 and this screen, to run after the current pass.
     */
    public final void showMessage(int color, String message) {
        errorText.setText(message == null ? "" : AuthStrings.localizeErrorCode(getContext(), message));
        errorText.setTextColor(color);
        errorText.setVisibility(errorText.length() == 0 ? View.INVISIBLE : View.VISIBLE);
        if (errorText.length() > 0) errorText.post(new BackgroundTask(2, this));
    }

    /**
     * true disables and false re-enables every input and action view; errorText and versionText
     * are not in the list, so the message stays readable while busy.
     */
    public void setBusy(boolean b) {
        boolean enabled = !b;
        View[] list = {phoneField, passwordField, loginButton, registerButton,
                contactButton, exitButton, forgotButton, googleButton, togglePasswordButton, keyboardToggle};

        for (View v : list) {
            v.setEnabled(enabled);
        }
    }
}
