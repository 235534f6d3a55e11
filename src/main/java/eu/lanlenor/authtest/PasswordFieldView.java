/*
 * Pairs a single-line password field with a button that switches its keyboard between text and
 * numbers, the field taking the width the button leaves. passwordVisible picks the mode: true
 * gives a text password keyboard and a button reading 123, false a numeric password keyboard and
 * ABC. Button clicks go to a DispatchClickListener given this view.
 */
package eu.lanlenor.authtest;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.taxipro.NotificationHelper;

public final class PasswordFieldView extends LinearLayout {

    public final EditText passwordField;
    public final Button toggleButton;
    public boolean passwordVisible;

    public PasswordFieldView(Context context, String hint) {
        super(context);
        setOrientation(HORIZONTAL);
        passwordField = new EditText(context);
        passwordField.setHint(hint);
        passwordField.setSingleLine(true);
        passwordField.setSaveEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.enableAutofill(passwordField);
            passwordField.setAutofillHints(View.AUTOFILL_HINT_PASSWORD);
        }
        addView(passwordField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        toggleButton = new Button(context);
        addView(toggleButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts in text mode; updateToggle must run after any change to passwordVisible to apply
        // it.
        passwordVisible = true;
        updateToggle();
        toggleButton.setOnClickListener(new DispatchClickListener(1, this));
    }

    /** Switches the field between a text and a numeric password keyboard, keeping the cursor. */
    public final void updateToggle() {
        int cursor = passwordField.getSelectionStart();
        passwordField.setInputType(passwordVisible
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Reapplied after setInputType so the text stays masked in both keyboard modes.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Clamps the old cursor into 0..length, e.g. -1 when there is no selection becomes 0.
        passwordField.setSelection(Math.max(0, Math.min(cursor, passwordField.length())));
        toggleButton.setText(passwordVisible ? "123" : "ABC");
    }
}
