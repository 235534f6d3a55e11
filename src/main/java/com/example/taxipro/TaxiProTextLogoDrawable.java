/*
 * Draws the button face in two layers with one shared paint: a grey rounded rectangle, then a blue
 * one inset by a 3 dp rim, so setAlpha and setColorFilter reach both layers.
 */
package com.example.taxipro;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background of the "НАСТРОЙКИ" button in the hold hints: a blue rounded face inside a grey rim,
 * the same button the hold tutorial animation shows.
 */
public final class TaxiProTextLogoDrawable extends Drawable {
    /**
     * Pixels per dp; it scales the rim width and the corner radii.
     */
    public final float density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TaxiProTextLogoDrawable(Activity activity) {
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF outer = new RectF(getBounds());
        float rim = 3f * density;
        // setColor also sets the paint's alpha, so the current alpha is read first and put back
        // after each colour.
        int alpha = paint.getAlpha();
        paint.setColor(0xFF666060);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(outer, 16f * density, 16f * density, paint);
        // The inner radius is the outer radius minus the rim, so the rim keeps its width around
        // the corners; at density 2 the rim is 6 px and the radii are 32 and 26 px.
        RectF inner = new RectF(outer.left + rim, outer.top + rim, outer.right - rim, outer.bottom - rim);
        paint.setColor(0xFF035EB9);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(inner, 13f * density, 13f * density, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, and the alpha can be lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
