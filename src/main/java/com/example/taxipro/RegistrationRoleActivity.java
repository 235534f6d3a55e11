/*
 * Builds the category-selection registration step, whose only option is TAXI, inside a RootLayout
 * with back and save image buttons, a localized prompt and a RoleOptionView toggle. The initial
 * selection comes from the role value in registration_draft, and the language_code that the phone
 * screen writes there chooses English, Russian or Bulgarian text. RoleClickListener instances
 * handle the back, save and toggle clicks, and updateSelectionState keeps the save button and
 * toggle in step with taxiSelected.
 */
package com.example.taxipro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import androidx.core.view.ViewCompat;

// Регистрация – избор на категория TAXI
public class RegistrationRoleActivity extends BaseActivity {

    private static final String ROLE_TAXI = "TAXI";
    public static final int ROLE_NONE;

    public SharedPreferences draftPrefs;

    public TextView infoText;
    public TextView emptyView;
    public ImageButton selectButton;
    public RoleOptionView taxiToggle;

    public boolean taxiSelected;

    static {
        ROLE_NONE = 0;
    }

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        EdgeToEdge.enable(this);

        draftPrefs = getSharedPreferences("registration_draft", MODE_PRIVATE);

        String savedRole = draftPrefs.getString("role", "");
        // Only an exact "TAXI" counts as selected; a missing or different role starts unselected.
        taxiSelected = ROLE_TAXI.equals(savedRole);

        RootLayout root = new RootLayout(this, 8);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);

        InsetsListener insetsListener = new InsetsListener(18);
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener);

        // ---------- BACK ----------
        ImageButton backButton = new ImageButton(this);
        backButton.setImageResource(R.drawable.back);
        backButton.setBackgroundColor(Color.BLACK);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setPadding(0, 0, 0, 0);
        backButton.setContentDescription("Назад");
        backButton.setOnClickListener(new RoleClickListener(this, 0));

        // --------- SAVE BUTTON ----------
        selectButton = new ImageButton(this);
        selectButton.setImageResource(R.drawable.save);
        selectButton.setBackgroundColor(Color.BLACK);
        selectButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        selectButton.setPadding(0, 0, 0, 0);
        selectButton.setContentDescription("Запази избора на TAXI");
        selectButton.setOnClickListener(new RoleClickListener(this, 1));
        Typeface font = Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf");

        // ----------- INFO TEXT ----------
        infoText = new TextView(this);
        infoText.setTypeface(font);
        infoText.setTextColor(Color.WHITE);
        infoText.setGravity(Gravity.CENTER);
        infoText.setIncludeFontPadding(false);

        // Any code other than en or ru, including the bg default, falls through to Bulgarian text.
        String locale = draftPrefs.getString("language_code", "bg");
        String infoMessage;
        if ("en".equals(locale)) {
            infoMessage = "Please select a category *";
        } else if ("ru".equals(locale)) {
            infoMessage = "Пожалуйста, выберите категорию *";
        } else {
            infoMessage = "Моля, изберете категория *";
        }
        infoText.setText(infoMessage);

        String taxiLabel;
        if ("en".equals(locale)) {
            // English shows the constant itself, and every other language shows the Cyrillic
            // label.
            taxiLabel = ROLE_TAXI;
        } else {
            taxiLabel = "ТАКСИ";
        }

        // ---------- TAXI TOGGLE ----------
        taxiToggle = new RoleOptionView(this, taxiLabel, font);
        taxiToggle.setOnClickListener(new RoleClickListener(this, 2));

        // ---------- EMPTY TEXT ----------
        emptyView = new TextView(this);
        emptyView.setTypeface(font);
        emptyView.setTextColor(0xFF888888);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("");

        // ---------- ADD PARENT ----------
        root.addView(backButton);
        root.addView(selectButton);
        root.addView(infoText);
        root.addView(taxiToggle);
        root.addView(emptyView);

        // Called once after all views exist, so the button and toggle reflect the stored role from
        // the start.
        updateSelectionState();
    }

    @Override
    public final void onBackPressed() {
        // Back always opens RegistrationCodeActivity and finishes this screen, so this screen
        // doesn't stay on the back stack.
        Intent intent = new Intent(this, RegistrationCodeActivity.class);
        startActivity(intent);
        finish();
    }

    public final void updateSelectionState() {

        // The save button works only while TAXI is selected, and otherwise drops to 25% alpha.
        selectButton.setEnabled(taxiSelected);
        selectButton.setAlpha(taxiSelected ? 1f : 0.25f);

        taxiToggle.setSelected(taxiSelected);
    }
}
