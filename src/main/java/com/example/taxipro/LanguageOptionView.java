/*
 * Shows three stacked buttons for choosing the app language: follow the phone, Bulgarian or
 * English. The constructor maps a language code to selectedIndex, and onMeasure derives a scale
 * from the available size and sizes the buttons with it. onLayout stacks the buttons, and
 * refreshButtons repaints each button's border and accessibility state for the current scale and
 * selection.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.example.taxipro.DimensionUtils;

public final class LanguageOptionView extends ViewGroup {
    /**
     * Holds the language code for each button index, in the same order as buttons.
     */
    public static final String[] languageCodes = {"", "bg", "en"};
    public final TextView[] buttons = new TextView[3];
    public float scale = 1.0f;
    public int selectedIndex;

    public LanguageOptionView(Context context, String str, boolean z) {
        super(context);
        // Any code other than "bg" or "en", including null, selects index 0.
        this.selectedIndex = "bg".equals(str) ? 1 : "en".equals(str) ? 2 : 0;
        Typeface typefaceCreateFromAsset = Typeface.createFromAsset(context.getAssets(), "montserrat_semibold.ttf");
        // z picks the English or the Bulgarian wording for the first button.
        String strValueOf = String.valueOf(z ? "FOLLOW THE PHONE\nLANGUAGE" : "СПОРЕД ЕЗИКА НА\nТЕЛЕФОНА");
        String[] strArr = {strValueOf, "БЪЛГАРСКИ", "ENGLISH"};
        for (int i = 0; i < this.buttons.length; i++) {
            TextView textView = new TextView(context);
            textView.setText(strArr[i]);
            textView.setTextColor(-1);
            textView.setTypeface(typefaceCreateFromAsset);
            textView.setGravity(17);
            textView.setIncludeFontPadding(false);
            textView.setOnClickListener(new SelectionClickListener(this, i, 0));
            this.buttons[i] = textView;
            addView(textView);
        }
        refreshButtons();
    }

    public final void refreshButtons() {
        int i = 0;
        while (true) {
            TextView[] textViewArr = this.buttons;
            if (i >= textViewArr.length) {
                return;
            }
            boolean z = i == this.selectedIndex;
            // Builds a new drawable for each button because its corner radius and stroke width
            // depend on scale, which onMeasure recomputes.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(-15197668);
            gradientDrawable.setCornerRadius(26.0f * this.scale);
            gradientDrawable.setStroke(DimensionUtils.toPixels(4, this.scale, 1), z ? -13451381 : -10067872);
            textViewArr[i].setBackground(gradientDrawable);
            textViewArr[i].setSelected(z);
            TextView textView = textViewArr[i];
            String mark = z ? "✓" : "";
            // The check mark in the state description lets screen readers announce which button is
            // selected.
            ViewCompat.setStateDescription(textView, mark);
            i++;
        }
    }

    @Override
    public final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        // The buttons share one measured width, so button 0's width centres all of them.
        int width = (getWidth() - this.buttons[0].getMeasuredWidth()) / 2;
        for (int i5 = 0; i5 < this.buttons.length; i5++) {
            // At scale 1 the top edges are 36, 194 and 352 px; each button is 136 tall, which
            // leaves 22 between them.
            int alpha = Math.round(this.scale * ((i5 * 158) + 36));
            TextView textView = this.buttons[i5];
            textView.layout(width, alpha, textView.getMeasuredWidth() + width, alpha + this.buttons[i5].getMeasuredHeight());
        }
    }

    @Override
    public final void onMeasure(int i, int i2) {
        int size = View.MeasureSpec.getSize(i);
        int size2 = View.MeasureSpec.getSize(i2);
        setMeasuredDimension(size, size2);
        // Fits a 709 × 510 design into the given size: 1418 × 765 gives min(2, 1.5) = 1.5. The
        // 0.01 floor avoids a zero scale when the spec size is 0.
        this.scale = Math.max(0.01f, Math.min(size / 709.0f, size2 / 510.0f));
        for (TextView textView : this.buttons) {
            textView.setTextSize(0, this.scale * 40.0f);
            textView.measure(View.MeasureSpec.makeMeasureSpec(Math.max(1, size - (ActionBarLayout.computeButtonSize(this) * 2)), 1073741824), View.MeasureSpec.makeMeasureSpec(Math.round(this.scale * 136.0f), 1073741824));
        }
        refreshButtons();
    }
}
