/*
 * Lays out two equal-width options, ON and OFF, side by side and paints the chosen one from
 * enabled. Each option gets its own click listener, built with this view and the option's index (0
 * for ON, 1 for OFF). refresh() is the one place that turns enabled into frames and selected
 * states, and the constructor calls it only after both options exist, since it reads both fields.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The ON / OFF choice of the start-on-boot page. enabled holds the choice until it is saved.
 */
public final class AutostartView extends LinearLayout {
    public boolean enabled;
    public final TextView onButton;
    public final TextView offButton;

    public AutostartView(Context context, boolean enabled) {
        super(context);
        this.enabled = enabled;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Loaded here for each view rather than taken from AppFonts' cached face.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "montserrat_semibold.ttf");
        onButton = option(context, "ON", typeface);
        onButton.setOnClickListener(new ToggleClickListener(this, 0));
        offButton = option(context, "OFF", typeface);
        offButton.setOnClickListener(new ToggleClickListener(this, 1));
        refresh();
    }

    private TextView option(Context context, String text, Typeface typeface) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(32f);
        view.setTypeface(typeface);
        view.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 lets the two options split the row evenly.
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        // 8 dp in pixels; at density 2.0 that is 16 px on each side.
        int margin = Math.round(8 * context.getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, margin);
        addView(view, params);
        return view;
    }

    /** Shows the current choice: the chosen option gets the green frame and the ✓ state. */
    public final void refresh() {
        TextView[] options = {onButton, offButton};
        for (int i = 0; i < 2; i++) {
            // With enabled true, index 0 (ON) is chosen and index 1 is not; with enabled false it
            // is the other way round.
            boolean chosen = (i == 0) == enabled;
            // A fresh drawable for each option on each call, so the two options never share one
            // mutable background.
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xFF181A1C);
            background.setCornerRadius(26f);
            background.setStroke(Math.round(4 * getResources().getDisplayMetrics().density), chosen ? 0xFF32BF82 : 0xFF666060);
            options[i].setBackground(background);
            options[i].setSelected(chosen);
        }
    }
}
