/*
 * Draws a rounded frame in three passes: a dark fill, a lighter triangular band clipped to the
 * rounded shape, then an outline in strokeColor. scale multiplies both the stroke width and the
 * corner radius. Alpha is applied on top of each colour's own alpha.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** Rounded dark frame with a lighter diagonal band, outlined in a stroke colour. */
public final class RoundedStrokeDrawable extends Drawable {

    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fixed at 28 by the constructor.
     */
    public final float cornerRadius;
    public int strokeColor = 0xFF666060;
    public float scale = 1f;
    public float strokeWidth = 4f;
    private int paintAlpha = 0xFF;

    public RoundedStrokeDrawable() {
        this.cornerRadius = 28f;
    }

    /**
     * Invalidates only on a real change.
     */
    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        float dynamicStrokeWidth = strokeWidth * scale;
        float scaledRadius = cornerRadius * scale;
        RectF rect = new RectF(getBounds());
        // Insets by half the stroke so the outline stays inside the bounds. Example: stroke 4 at
        // scale 1.5 is 6 px, so the inset is 3 px per side.
        rect.inset(dynamicStrokeWidth / 2f, dynamicStrokeWidth / 2f);

        fillPaint.setStyle(Paint.Style.FILL);
        setFillColor(0xFF181A1C);
        canvas.drawRoundRect(rect, scaledRadius, scaledRadius, fillPaint);
        canvas.save();
        Path clip = new Path();
        clip.addRoundRect(rect, scaledRadius, scaledRadius, Path.Direction.CW);
        // save and restore keep the clip to the band only, so the later outline is not clipped.
        canvas.clipPath(clip);
        setFillColor(0xFF24272A);
        Path shadow = new Path();
        // The band runs across the top from the left edge to 60% of the width and narrows to 30%
        // at the bottom.
        shadow.moveTo(rect.left, rect.top);
        shadow.lineTo(rect.left + rect.width() * 0.6f, rect.top);
        shadow.lineTo(rect.left + rect.width() * 0.3f, rect.bottom);
        shadow.close();
        canvas.drawPath(shadow, fillPaint);
        canvas.restore();

        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(dynamicStrokeWidth);
        setFillColor(strokeColor);
        canvas.drawRoundRect(rect, scaledRadius, scaledRadius, fillPaint);
    }

    /**
     * setColor overwrites the paint's alpha, so the drawable alpha is reapplied as colour alpha ×
     * paintAlpha / 255. Example: 0xFF with alpha 128 gives 128.
     */
    private void setFillColor(int color) {
        fillPaint.setColor(color);
        fillPaint.setAlpha((color >>> 24) * paintAlpha / 255);
    }

    @Override public void setAlpha(int alpha) { paintAlpha = alpha; fillPaint.setAlpha(alpha); invalidateSelf(); }
    @Override public void setColorFilter(ColorFilter colorFilter) { fillPaint.setColorFilter(colorFilter); invalidateSelf(); }
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
