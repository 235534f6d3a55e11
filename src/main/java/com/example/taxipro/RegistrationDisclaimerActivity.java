/*
 * Shows a full-screen disclaimer on a dark red background, with a title, a body of four paragraphs
 * and an accept control. All three views are text views made by createText, and the accept control
 * is styled as a rounded, white-outlined button. Its click is passed to ClickAction2 together with
 * this activity.
 */
package com.example.taxipro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

public class RegistrationDisclaimerActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    public int flag;
    public AppCompatTextView titleView;
    public AppCompatTextView bodyView;
    public AppCompatTextView acceptButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);

        RootLayout root = new RootLayout(this, 6);
        root.setBackgroundColor(0xFF680000);
        setContentView(root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new InsetsListener(16));

        titleView = createText(Gravity.CENTER, "ОТКАЗ ОТ ОТГОВОРНОСТ");
        bodyView = createText(Gravity.START | Gravity.CENTER_VERTICAL,
                "Информацията за пътната обстановка и сигналите може да е неточна, непълна или неактуална.\n\n" +
                        "Тя не заменя пътните знаци, сигнализацията, официалните указания и преценката на водача.\n\n" +
                        "Спазвайте правилата за движение, следете реалната обстановка и използвайте приложението само когато е безопасно.\n\n" +
                        "Използвате приложението на собствена отговорност. Приложението не носи отговорност за действия и решения, основани на предоставената информация.");
        acceptButton = createText(Gravity.CENTER, "ПРИЕМАМ");
        // A text view stands in for the button; making it focusable lets keyboard and
        // accessibility navigation reach it.
        acceptButton.setClickable(true);
        acceptButton.setFocusable(true);
        acceptButton.setContentDescription("Приемам отказа от отговорност");

        GradientDrawable acceptBackground = new GradientDrawable();
        acceptBackground.setColor(0xFF400000);
        // The corner radius is 20dp, converted to pixels without rounding. The stroke is 2dp,
        // rounded and kept at least 1px; at density 0.2 it works out to 0.4, which rounds to 0 and
        // is raised to 1.
        acceptBackground.setCornerRadius(20f * getResources().getDisplayMetrics().density);
        int strokeWidth = Math.max(1, Math.round(2f * getResources().getDisplayMetrics().density));
        acceptBackground.setStroke(strokeWidth, Color.WHITE);
        acceptButton.setBackground(acceptBackground);
        acceptButton.setOnClickListener(new ClickAction2(9, this));

        root.addView(titleView);
        root.addView(bodyView);
        root.addView(acceptButton);
    }

    /**
     * Loads the typeface from assets on every call, so each of the three views here triggers its
     * own load.
     */
    public final AppCompatTextView createText(int gravity, String value) {
        AppCompatTextView textView = new AppCompatTextView(this, null);
        textView.setText(value);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "montserrat_semibold.ttf"));
        textView.setGravity(gravity);
        textView.setIncludeFontPadding(false);
        return textView;
    }
}
