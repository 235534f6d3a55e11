/*
 * Draws a card in three passes with one shared Paint: a rounded fill, a triangular band clipped to
 * the rounded shape, and a rounded border. The alpha set through setAlpha is kept in the paint and
 * is multiplied into each pass's colour alpha.
 */
package eu.lanlenor.authtest;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

// Dark rounded card with a diagonal accent band and an outlined border.
public final class RoundedTriangleDrawable extends Drawable {
    /**
     * Changing scale, strokeWidth or strokeColor here does not call invalidateSelf; only setAlpha
     * and setColorFilter do.
     */
    public int strokeColor = -10067872;
    public float scale = 1.0f;
    public float strokeWidth = 4f;
    /**
     * 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final Paint paint = new Paint(1);

    @Override
    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override
    public final void draw(Canvas canvas) {
        float scaledStrokeWidth = this.strokeWidth * this.scale;
        float scaledCornerRadius = this.scale * 28f;
        RectF rectF = new RectF(getBounds());
        // Insetting by half the stroke keeps the border inside the bounds. For example,
        // strokeWidth 4 and scale 2 give an 8 px stroke, a 4 px inset and a corner radius of 56.
        rectF.inset(scaledStrokeWidth / 2f, scaledStrokeWidth / 2f);

        // setColor resets the paint alpha to the colour's own alpha, so the alpha passed to
        // setAlpha is saved here and multiplied back after each colour change. With setAlpha(128)
        // and an opaque colour, the result is 255*128/255 = 128.
        int alpha = paint.getAlpha();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-15197668);
        paint.setAlpha(paint.getAlpha() * alpha / 255);
        float rx = scaledCornerRadius;
        float ry = scaledCornerRadius;
        canvas.drawRoundRect(rectF, rx, ry, paint);

        // The clip trims the band to the rounded shape; restore removes the clip so the border is
        // not cut off.
        canvas.save();
        Path roundPath = new Path();
        roundPath.addRoundRect(rectF, rx, ry, Path.Direction.CW);
        canvas.clipPath(roundPath);

        paint.setColor(-14407894);
        paint.setAlpha(paint.getAlpha() * alpha / 255);
        Path triangle = new Path();
        // The band runs from the top-left corner to 60% of the top edge, then down to 30% of the
        // bottom edge.
        triangle.moveTo(rectF.left, rectF.top);
        triangle.lineTo(rectF.left + rectF.width() * 0.6f, rectF.top);
        triangle.lineTo(rectF.left + rectF.width() * 0.3f, rectF.bottom);
        triangle.close();
        canvas.drawPath(triangle, paint);
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(scaledStrokeWidth);
        paint.setColor(this.strokeColor);
        paint.setAlpha(paint.getAlpha() * alpha / 255);
        canvas.drawRoundRect(rectF, rx, ry, paint);
        // The saved alpha is restored, so the next draw starts from the same base value.
        paint.setAlpha(alpha);
    }
}
