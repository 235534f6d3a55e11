/*
 * Paints a dark rounded card in three layers: a solid fill, a lighter diagonal band clipped to the
 * card's rounded outline, then a 2dp outline drawn by draw2. Every size is in dp, multiplied by
 * the screen density. Alpha and colour filters are ignored, and the drawable always reports itself
 * as translucent.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RoundedBackgroundDrawable extends Drawable implements CanvasDrawer {
    public final float density;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedBackgroundDrawable(Context activity) {
        density = activity.getResources().getDisplayMetrics().density;
    }

    @Override
    public final void draw2(Canvas canvas, Paint paint, int strokeColor) {
        Rect drawableBounds = getBounds();
        float strokeWidth = density * 2f;
        float cornerRadius = density * 12f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(strokeColor);
        // The rectangle is inset by half the stroke width so the stroke lies fully inside the
        // bounds; with density 3 the stroke is 6px, the inset 3px and the corner radius 36px.
        float inset = strokeWidth / 2f;
        canvas.drawRoundRect(
                new RectF(
                        (float) drawableBounds.left + inset,
                        (float) drawableBounds.top + inset,
                        (float) drawableBounds.right - inset,
                        (float) drawableBounds.bottom - inset),
                cornerRadius,
                cornerRadius,
                paint);
    }

    @Override
    public void draw(Canvas canvas) {
        // draw2 switches the shared paint to STROKE, so draw must set FILL again on every pass.
        Rect drawableBounds = getBounds();
        float density = this.density;
        float cornerRadius = 12f * density;
        float strokeWidth = density * 2f;
        float inset = strokeWidth / 2f;
        RectF rect = new RectF(
                (float) drawableBounds.left + inset,
                (float) drawableBounds.top + inset,
                (float) drawableBounds.right - inset,
                (float) drawableBounds.bottom - inset);
        Paint paint = this.paint;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF181A1C);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // The clip is wrapped in save/restore so that it limits only the band, and the outline
        // drawn afterwards is not clipped.
        canvas.save();
        Path clip = new Path();
        clip.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clip);
        paint.setColor(0xFF24272A);
        Path path = new Path();
        // The band is a triangle: from the top-left corner, to 60% of the width along the top,
        // then to 30% along the bottom; at width 200 that is 0 to 120 on top and 60 at the bottom.
        path.moveTo(drawableBounds.left, drawableBounds.top);
        path.lineTo(drawableBounds.left + drawableBounds.width() * 0.6f, drawableBounds.top);
        path.lineTo(drawableBounds.left + drawableBounds.width() * 0.3f, drawableBounds.bottom);
        path.close();
        canvas.drawPath(path, paint);
        canvas.restore();
        // The outline is drawn last so it sits on top of both fill layers.
        draw2(canvas, paint, 0xFF666060);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
