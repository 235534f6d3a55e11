package com.example.taxipro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings tile: an icon over a label, framed green while its setting is on.
 */
public final class ToggleTileView extends LinearLayout {
    public final ImageView icon;
    public final TextView label;
    public final boolean on;

    public ToggleTileView(Context context, int iconRes, String text, boolean on) {
        super(context);
        this.on = on;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setLongClickable(true);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        icon.setImageResource(iconRes);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF181A1C);
        background.setCornerRadius(3 * pad);
        background.setStroke(Math.max(1, pad / 2), on ? 0xFF32BF82 : 0xFF666060);
        setBackground(background);
        setSelected(on);
        setContentDescription(text + (on ? " ✓" : ""));
    }
}
