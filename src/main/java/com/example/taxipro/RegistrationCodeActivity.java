/*
 * Builds the access-code entry step in code: a back button, a continue button, a digits-only code
 * field, a localized hint and an initially empty status line. The language comes from the
 * "language_code" entry of the "registration_draft" preferences, which defaults to "bg". The
 * continue button is enabled only while the field holds text, through updateContinueState. A text
 * watcher and an editor-action handler are attached to the field. The typed code is kept across
 * recreation, and pressing back always leads to the phone-number screen.
 */
package com.example.taxipro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

public class RegistrationCodeActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    public EditText codeInput;
    public ImageButton continueButton;
    public TextView hintView;
    public TextView statusView;

    @Override
    public final void onBackPressed() {
        // Starts the phone screen explicitly and finishes this one without calling super, so back
        // never returns to whatever was below in the back stack, and this screen does not stay
        // behind the new one.
        startActivity(new Intent(RegistrationCodeActivity.this, RegistrationPhoneActivity.class));
        finish();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the lookup near the end of onCreate.
        outState.putString("entered_code", codeInput.getText().toString());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        RootLayout root = new RootLayout(this, 5);
        root.setBackgroundColor(Color.BLACK);
        root.setFocusableInTouchMode(true);
        setContentView(root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(15));

        Typeface font = Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf");

        ImageButton backButton = new ImageButton(this);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setBackgroundColor(Color.BLACK);
        backButton.setPadding(0, 0, 0, 0);
        backButton.setContentDescription("Назад");
        backButton.setOnClickListener(new RegistrationCodeClickListener(this, 0));

        continueButton = new ImageButton(this);
        continueButton.setImageResource(R.drawable.ic_next);
        continueButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        continueButton.setBackgroundColor(Color.BLACK);
        continueButton.setPadding(0, 0, 0, 0);
        continueButton.setContentDescription("Продължи без проверка на кода");
        continueButton.setOnClickListener(new RegistrationCodeClickListener(this, 1));

        codeInput = new EditText(this);
        codeInput.setTypeface(font);
        codeInput.setSingleLine(true);
        codeInput.setTextColor(Color.WHITE);
        codeInput.setHintTextColor(0xFFAAAAAA);
        codeInput.setGravity(Gravity.CENTER);
        codeInput.setIncludeFontPadding(false);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // setKeyListener replaces the input type with the listener's own. The raw number type is
        // therefore set again afterwards, which leaves the digits-only listener in place.
        codeInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        codeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setColor(0xFF191B1C);
        codeInput.setBackground(inputBg);

        SharedPreferences prefs = getSharedPreferences("registration_draft", MODE_PRIVATE);
        String languageCode = prefs.getString("language_code", "bg");
        String placeholder;
        // The placeholder has only English and Bulgarian variants, so "ru" and any unknown code
        // get the Bulgarian text, while the hint below does have a Russian variant.
        if ("en".equals(languageCode)) {
            placeholder = "Code *";
        } else {
            placeholder = "Код *";
        }
        codeInput.setHint(placeholder);

        hintView = new TextView(this);
        hintView.setTypeface(font);
        hintView.setTextColor(Color.WHITE);
        hintView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        String hintText;
        if ("en".equals(languageCode)) {
            hintText = "Please enter the received\naccess code";
        } else if ("ru".equals(languageCode)) {
            hintText = "Пожалуйста, введите полученный\nкод доступа";
        } else {
            hintText = "Моля, въведете получения код\nза достъп";
        }
        hintView.setText(hintText);

        statusView = new TextView(this);
        statusView.setTypeface(font);
        statusView.setTextColor(0xFF888888);
        statusView.setGravity(Gravity.CENTER);
        statusView.setText("");

        // The watcher is attached before the saved code is restored below, so it is also notified
        // of that restore.
        codeInput.addTextChangedListener(new SwitchTextWatcher(4, this));
        codeInput.setOnEditorActionListener(new EditorActionHandler(3, this));

        root.addView(backButton);
        root.addView(continueButton);
        root.addView(codeInput);
        root.addView(hintView);
        root.addView(statusView);

        // The restore happens only after recreation. updateContinueState is then called directly,
        // so the button is correct even on a fresh start, when no text change fires.
        if (savedInstanceState != null) {
            codeInput.setText(savedInstanceState.getString("entered_code", ""));
        }
        updateContinueState();
    }

    /**
     * Only checks that at least one character is present, not its length or value. For example, ""
     * disables the button at alpha 0.25, while "4" enables it at full opacity.
     */
    public final void updateContinueState() {
        boolean hasCode = codeInput.length() > 0;
        continueButton.setEnabled(hasCode);
        float alpha;
        if (hasCode) { alpha = 1.0f; } else { alpha = 0.25f; }
        continueButton.setAlpha(alpha);
    }
}
