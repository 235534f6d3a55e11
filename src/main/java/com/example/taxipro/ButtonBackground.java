package com.example.taxipro;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Background of the overlay prompt's big НЕ / ДА buttons: a rounded dark card with a light edge.
 */
public final class ButtonBackground extends GradientDrawable {
    public ButtonBackground(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        setColor(0xFF1F2A38);
        setCornerRadius(14f * density);
        setStroke(Math.max(1, Math.round(2f * density)), 0xFFB0BEC5);
    }
}
