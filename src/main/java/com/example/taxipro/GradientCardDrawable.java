/*
 * Draws a card with a vertical gradient fill, two flat polygon shapes and an outline, all scaled
 * by screen density. The fill and shapes are clipped to a rounded rectangle inset by half the
 * stroke width, so the outline drawn afterwards stays fully inside the bounds. One Paint is reused
 * for every step, so each step sets its own style, shader, color and alpha before drawing.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class GradientCardDrawable extends Drawable {
    public final float density;
    public final Paint paint = new Paint(1);
    private int alpha = 255;

    public GradientCardDrawable(BaseActivity activity) {
        this.density = activity.getResources().getDisplayMetrics().density;
    }

    // Points are x/y pairs relative to the bounds
    public final void fillPolygon(Canvas canvas, RectF bounds, int color, float[] points) {
        Path path = new Path();
        path.moveTo(bounds.left + (points[0] * bounds.width()), bounds.top + (points[1] * bounds.height()));
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(bounds.left + (points[i] * bounds.width()), bounds.top + (points[i + 1] * bounds.height()));
        }
        path.close();
        this.paint.setColor(color);
        // Scales the color's own alpha by the drawable alpha: a fully opaque color at drawable
        // alpha 128 draws at 128.
        this.paint.setAlpha(Color.alpha(color) * this.alpha / 255);
        canvas.drawPath(path, this.paint);
    }

    @Override
    public final void draw(Canvas canvas) {
        RectF bounds = new RectF(getBounds());
        float density = this.density;
        // At density 2 the stroke is 4 px, the inset 2 px and the corner radius 40 px.
        float lineWidth = 2.0f * density;
        float inset = lineWidth / 2.0f;
        bounds.inset(inset, inset);
        float radius = 20.0f * density;
        Path path = new Path();
        path.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The clip is undone with restoreToCount before the outline, so the stroke is not clipped.
        int save = canvas.save();
        canvas.clipPath(path);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAlpha(this.alpha);
        this.paint.setShader(new LinearGradient(0.0f, bounds.top, 0.0f, bounds.bottom, -16508370, -16575450, Shader.TileMode.CLAMP));
        canvas.drawRect(bounds, this.paint);
        // The shader is cleared so the polygons draw in plain colors.
        this.paint.setShader(null);
        float[] stripe = {0.69f, 0.0f, 0.91f, 0.0f, 0.49f, 1.0f, 0.265f, 1.0f};
        float[] accent = {0.965f, 0.14f, 0.9f, 0.34f, 1.0f, 0.24f, 0.86f, 0.66f, 0.64f, 0.65f};
        fillPolygon(canvas, bounds, -16376009, stripe);
        fillPolygon(canvas, bounds, -16112066, accent);
        canvas.restoreToCount(save);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(lineWidth);
        this.paint.setColor(-15360);
        this.paint.setAlpha(this.alpha);
        canvas.drawRoundRect(bounds, radius, radius, this.paint);
    }

    @Override
    public final int getOpacity() {
        return -3;
    }

    @Override
    public final void setAlpha(int alpha) {
        this.alpha = alpha;
        this.paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
