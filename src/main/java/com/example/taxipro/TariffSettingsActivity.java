/*
 * Screen for editing the per-km price and the initial fee. Two decimal fields are filled from the
 * taxi_tariff preferences on a fresh start, or from the saved bundle after recreation. They sit in
 * an OverlayPanel whose save button runs MultiTaskRunnable with both fields and the preferences.
 * onSaveInstanceState writes the current texts under the same keys, so unsaved edits survive a
 * rotation. The limits text under the fields is only displayed; nothing in this class checks the
 * values.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

// Tariff settings panel; values live in SharedPreferences ("taxi_tariff"
// → "perKm" / "initialFee").
public final class TariffSettingsActivity extends BaseActivity {
    public EditText perKmField;
    public EditText initialFeeField;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.activity.EdgeToEdge.enable(this);

        SharedPreferences prefs = getSharedPreferences("taxi_tariff", MODE_PRIVATE);

        // A missing key yields an empty field, so the hint is shown instead.
        final EditText perKm = createInputField("Цена за 1 км (€)",
                savedInstanceState == null ? prefs.getString("perKm", "")
                        : savedInstanceState.getString("perKm", ""));
        final EditText initialFee = createInputField("Първоначална такса (€)",
                savedInstanceState == null ? prefs.getString("initialFee", "")
                        : savedInstanceState.getString("initialFee", ""));

        final OverlayPanel panel = new OverlayPanel(this,
                "НАСТРОЙКИ ЦЕНОРАЗПИС",
                new ActionRunnable(16, this),
                R.drawable.ic_save,
                new MultiTaskRunnable(this, perKm, initialFee, prefs, 3),
                "Запази");
        EditText[] fields = new EditText[]{perKm, initialFee};
        for (EditText field : fields) {
            if (field != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, dp(7), 0, dp(7));
                // Each field takes the full width with 7dp above and below, inside the panel's
                // topContent area.
                panel.topContent.addView(field, lp);
            }
        }
        panel.addSectionLabel("Максимум 2 €/км и 3 € първоначална такса. "
                + "Цените са в евро, с най-много 2 знака след запетаята.");

        // The fields are kept so onSaveInstanceState can read them; that method relies on onCreate
        // having set them.
        perKmField = perKm;
        initialFeeField = initialFee;
        setContentView(panel);
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("perKm", perKmField.getText().toString());
        state.putString("initialFee", initialFeeField.getText().toString());
    }

    // Decimal input with bold white text on a black rounded box with a 2dp stroke.
    public final EditText createInputField(String hint, String value) {
        EditText field = new EditText(this);
        field.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf"));
        field.setTextColor(0xFFFFFFFF);
        field.setHintTextColor(0xFF999999);
        field.setTextSize(18);
        field.setHint(hint);
        field.setText(value);
        field.setSingleLine(true);
        field.setSelectAllOnFocus(true);
        // Text comes back only through the bundle keys read in onCreate, not through the view's
        // own state saving.
        field.setSaveEnabled(false);
        field.setMinHeight(dp(64));
        field.setPadding(dp(12), dp(10), dp(12), dp(10));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF000000);
        bg.setCornerRadius(dp(16));
        bg.setStroke(dp(2), 0xFF666060);
        field.setBackground(bg);
        return field;
    }

    public final int dp(int value) {
        // Converts dp to pixels with the screen density, rounded; for example, density 2.75 gives
        // dp(7) = round(19.25) = 19.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
