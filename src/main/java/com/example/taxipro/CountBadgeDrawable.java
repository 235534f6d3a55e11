/*
 * Draws a wrapped drawable across the full bounds and, for any count other than 100, a black
 * circle at the centre with the count in white on top. Alpha and colour filter are forwarded to
 * both the wrapped drawable and the shared paint, so the badge fades and tints along with its
 * base. Intrinsic size comes from the wrapped drawable.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

// Wraps a drawable and overlays a round badge with the count, unless the count is 100.
public final class CountBadgeDrawable extends Drawable {

    private static final int MAX_DISPLAY  = 100;
    /**
     * Badge radius as a fraction of the shorter side: bounds of 100 by 80 give a radius of 80 ×
     * 0.17 = 13.6.
     */
    private static final float BADGE_RATIO = 0.17f;
    /**
     * Widest text allowed, as a fraction of the shorter side: 80 × 0.30 = 24 px for the example
     * above.
     */
    private static final float MIN_RATIO   = 0.30f;

    public final Drawable baseDrawable;
    public final Paint    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int count;
    public int alpha = 255;

    public CountBadgeDrawable(Drawable base, Typeface font, int count) {
        // mutate() gives this wrapper its own drawable state, so setAlpha and setColorFilter here
        // do not change other users of the same drawable.
        this.baseDrawable = base.mutate();
        this.count        = count;
        textPaint.setTypeface(font);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();

        baseDrawable.setBounds(b);
        baseDrawable.draw(canvas);

        if (count == MAX_DISPLAY) return;

        float w      = b.width();
        float h      = b.height();
        float size   = Math.min(w, h);
        float cx     = b.exactCenterX();
        float cy     = b.exactCenterY();
        float radius = size * BADGE_RATIO;

        textPaint.setColor(Color.BLACK);
        // setColor also replaces the paint's alpha, so setAlpha must come after every setColor or
        // the badge would ignore the current alpha.
        textPaint.setAlpha(alpha);
        canvas.drawCircle(cx, cy, radius, textPaint);

        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(alpha);
        // Text size starts at the radius, 13.6 px in the example.
        textPaint.setTextSize(radius);

        // Scale the text so that a three-digit value still fits the badge.
        float measured = textPaint.measureText(String.valueOf(MAX_DISPLAY));
        float limit    = size * MIN_RATIO;
        if (measured > limit) {
            // Sizing is measured with "100", the widest value the badge is sized for. If "100"
            // measures 32 px against a 24 px limit, the size becomes 13.6 × 24 / 32 = 10.2.
            textPaint.setTextSize(textPaint.getTextSize() * limit / measured);
        }

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // until the glyphs are centred vertically on cy.
        canvas.drawText(String.valueOf(count), cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return baseDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return baseDrawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int a) {
        this.alpha = a;
        baseDrawable.setAlpha(a);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        baseDrawable.setColorFilter(cf);
        textPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the badge and any alpha below 255 leave pixels partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
