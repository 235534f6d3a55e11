/*
 * Builds the optional car-details step of registration in code: a back button, a save button, a
 * tappable make label and a plate-number field set inside a plate-shaped frame. On recreation the
 * make and plate come from the saved instance state; otherwise they come from the
 * "registration_draft" preferences. The make is kept in the make field and shown through
 * updateMakeLabel, which must run only after makeView exists. All three clickable views share one
 * listener class, told apart by the integer passed with the activity.
 */
package com.example.taxipro;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;

import java.util.Locale;

public class RegistrationCarActivity extends BaseActivity {
    /**
     * Alphabetical list of make names, including ones with diacritics such as Citroën and Škoda;
     * being public and static, it is reachable without an instance of the activity.
     */
    public static final String[] CAR_MAKES = {
            "Audi",
            "BMW",
            "Chevrolet",
            "Citroën",
            "Dacia",
            "Fiat",
            "Ford",
            "Honda",
            "Hyundai",
            "Kia",
            "Mazda",
            "Mercedes-Benz",
            "Mitsubishi",
            "Nissan",
            "Opel",
            "Peugeot",
            "Renault",
            "SEAT",
            "Škoda",
            "Subaru",
            "Suzuki",
            "Tesla",
            "Toyota",
            "Volkswagen",
            "Volvo"
    };

    public float scale = 1f;

    public Typeface font;
    public TextView makeView;
    public CarPlateEditText plateInput;
    public FrameLayout plateContainer;
    public ImageButton saveButton;
    public TextView noteView;
    public TextView optionalView;
    public TextView brandView;
    public SharedPreferences prefs;
    /**
     * An empty string means no make is chosen. The shown assignments never store null, because
     * each lookup supplies "" as its default, and updateMakeLabel relies on that when it calls
     * isEmpty.
     */
    public String make = "";

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the plate input was never built, only the superclass state is saved, which avoids a
        // NullPointerException on plateInput.getText().
        if (plateInput == null) {
            return;
        }
        // These keys must match the ones read back in onCreate.
        outState.putString("make", make);
        outState.putString("plate", plateInput.getText().toString());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        font = Typeface.createFromAsset(getAssets(), "montserrat_bold.ttf");

        prefs = getSharedPreferences("registration_draft", MODE_PRIVATE);
        // A null bundle means a fresh start, so the draft keys "car_make" and "car_plate" are
        // used. After a rotation the saved bundle wins, so edits not yet written to preferences
        // survive.
        if (savedInstanceState == null) {
            make = prefs.getString("car_make", "");
        } else {
            make = savedInstanceState.getString("make", "");
        }

        RootLayout root = new RootLayout(this, 4);
        root.setBackgroundColor(Color.BLACK);
        root.setFocusableInTouchMode(true);
        setContentView(root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(14));

        ImageButton backButton = new ImageButton(this);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        backButton.setPadding(0, 0, 0, 0);
        backButton.setBackgroundColor(Color.BLACK);
        backButton.setContentDescription("Назад");
        backButton.setOnClickListener(new RegistrationCarClickListener(this, 0));

        saveButton = new ImageButton(this);
        saveButton.setImageResource(R.drawable.save);
        saveButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        saveButton.setPadding(0, 0, 0, 0);
        saveButton.setBackgroundColor(Color.BLACK);
        saveButton.setContentDescription("Запази автомобила и продължи");
        saveButton.setOnClickListener(new RegistrationCarClickListener(this, 1));

        // makeView has to exist before updateMakeLabel runs, because that method writes into it;
        // calling it earlier would throw.
        makeView = createLabel("");
        makeView.setGravity(Gravity.CENTER_VERTICAL);
        makeView.setSingleLine(false);
        makeView.setMaxLines(2);
        makeView.setBackground(new RoundedStrokeDrawable());
        updateMakeLabel();
        makeView.setOnClickListener(new RegistrationCarClickListener(this, 2));

        plateContainer = new FrameLayout(this);
        plateContainer.setBackground(new androidx.appcompat.widget.NumberPlateDrawable(this, 1));

        plateInput = new CarPlateEditText(this, this);
        plateInput.setId(View.generateViewId());
        plateInput.setHint("Рег. номер");
        plateInput.setContentDescription("Регистрационен номер");
        plateInput.setSingleLine(true);
        plateInput.setIncludeFontPadding(false);
        plateInput.setGravity(Gravity.CENTER);
        plateInput.setBackgroundColor(Color.TRANSPARENT);
        plateInput.setHintTextColor(0xFF666666);
        // The keyboard is only asked for capital letters without suggestions. The InputFilter set
        // below runs on every edit, including setText, so pasted or restored text passes through
        // it as well.
        plateInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        plateInput.setTypeface(Typeface.createFromAsset(getAssets(), "jetbrains_mono_extra_bold.ttf"));
        plateInput.setPadding(dpToPx(8), 0, dpToPx(8), 0);
        plateInput.setMinHeight(0);
        plateInput.setMinimumHeight(0);
        plateInput.setLetterSpacing(0);
        plateInput.setLineSpacing(0, 1f);
        // setFallbackLineSpacing exists only from API 28, so older devices skip this call.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            plateInput.setFallbackLineSpacing(false);
        }
        plateInput.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        plateInput.setFilters(new InputFilter[]{new UpperCaseLatinCyrillicFilter()});
        plateInput.addTextChangedListener(new InputFormatWatcher(this, 2));
        // The text is set after the filter and the watcher are attached, so the restored plate
        // goes through both.
        if (savedInstanceState == null) {
            plateInput.setText(prefs.getString("car_plate", ""));
        } else {
            plateInput.setText(savedInstanceState.getString("plate", ""));
        }

        FrameLayout.LayoutParams plateParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        // The input is inset 50dp from the left and 6dp from the right inside the plate frame; at
        // density 2.0 that is 100px and 12px.
        plateParams.leftMargin = dpToPx(50);
        plateParams.rightMargin = dpToPx(6);
        plateContainer.addView(plateInput, plateParams);

        noteView = createLabel("Марката и регистрационният Ви номер ще бъдат видими за другите потребители само и единствено при активиране на ПАНИК БУТОН от Вашата страна, с цел по-бързото Ви локализиране.");
        optionalView = createLabel("НЕ Е ЗАДЪЛЖИТЕЛНО");
        brandView = createLabel("TaxiPro");
        brandView.setTextColor(0xFF888888);

        root.addView(backButton);
        root.addView(saveButton);
        root.addView(makeView);
        root.addView(plateContainer);
        root.addView(noteView);
        root.addView(optionalView);
        root.addView(brandView);
    }


    /**
     * Reads the font field, so any label created before the font is loaded in onCreate would not
     * get the custom typeface.
     */
    public final TextView createLabel(String text) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTypeface(font);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    /**
     * An empty make gives "МАРКА  ▾", and "Škoda" gives "ŠKODA  ▾". Locale.ROOT keeps the
     * upper-casing the same on every device locale, avoiding rules such as the Turkish dotted I.
     */
    public final void updateMakeLabel() {
        String label = "МАРКА";
        if (!make.isEmpty()) {
            label = make.toUpperCase(Locale.ROOT);
        }
        makeView.setText(label + "  ▾");
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel; for example, 8dp at
     * density 2.625 is 21px, and 50dp at the same density is 131.25, which rounds to 131px.
     */
    public final int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

}
