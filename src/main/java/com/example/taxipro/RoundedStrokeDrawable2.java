/*
 * Builds a rounded background with 16 dp corners and a 3 dp stroke, scaled to pixels by display
 * density, whose fill colour follows view state through a ColorStateList.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;

public final class RoundedStrokeDrawable2 extends GradientDrawable {
    public RoundedStrokeDrawable2(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float dp = density * 3.0f;
        setCornerRadius(16.0f * density);
        // The stroke width is rounded to whole pixels; for example, density 2.75 gives 8.25, which
        // becomes 8 px.
        setStroke(Math.round(dp), -10067872);
        // pressed and focused states share one colour
        setColor(new ColorStateList(new int[][]{new int[]{16842919}, new int[]{16842908}, new int[0]}, new int[]{-16168311, -16168311, -16556359}));
    }
}
