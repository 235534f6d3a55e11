/*
 * Draws a rounded card: a dark rounded border, then the fill color inset by the border width, then
 * a translucent dark triangle along the bottom and a faint light strip along the top, both clipped
 * to the inner shape. Border width and corner radius scale from cornerSize when it is positive,
 * otherwise from the shorter side of the bounds, so an owner can set cornerSize to keep several
 * cards visually matched whatever their sizes.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class CardDrawable extends Drawable {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final int fillColor;
    /**
     * Reference size for border and radius; zero or less means the shorter side of the bounds is
     * used instead.
     */
    public float cornerSize;

    public CardDrawable(int fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        final float referenceSize = cornerSize > 0f
                ? cornerSize
                : Math.min(bounds.width(), bounds.height());
        // Example: a reference size of 400 gives a border of max(2, 7) = 7 px and a corner radius
        // of 48 px; the border is never thinner than 2 px.
        final float borderWidth = Math.max(2f, referenceSize * 0.0175f);
        final float cornerRadius = referenceSize * 0.12f;
        final Paint drawPaint = paint;

        // Outer border.
        drawPaint.setColor(0xFF5C5654);
        canvas.drawRoundRect(
                bounds.left,
                bounds.top,
                bounds.right,
                bounds.bottom,
                cornerRadius,
                cornerRadius,
                drawPaint
        );

        // Inner fill.
        final RectF innerRect = new RectF(
                bounds.left + borderWidth,
                bounds.top + borderWidth,
                bounds.right - borderWidth,
                bounds.bottom - borderWidth
        );
        // The inner radius shrinks by the border width so the fill follows the outer curve, and is
        // clamped at 0 when the border is wider than the radius.
        final float innerCorner = Math.max(0f, cornerRadius - borderWidth);
        drawPaint.setColor(fillColor);
        canvas.drawRoundRect(innerRect, innerCorner, innerCorner, drawPaint);

        // Saving before clipping lets restoreToCount remove the clip afterwards, so the shade and
        // highlight stay inside the border without affecting later drawing on this canvas.
        final int saveCount = canvas.save();
        final Path clipPath = new Path();
        clipPath.addRoundRect(innerRect, innerCorner, innerCorner, Path.Direction.CW);
        canvas.clipPath(clipPath);

        // Diagonal shade along the bottom edge.
        final Path bottomShade = new Path();
        bottomShade.moveTo(innerRect.left, innerRect.bottom);
        // The triangle runs from the bottom-left corner to a point 28% of the inner height up the
        // right edge, then down to the bottom-right corner.
        bottomShade.lineTo(innerRect.right, innerRect.bottom - innerRect.height() * 0.28f);
        bottomShade.lineTo(innerRect.right, innerRect.bottom);
        bottomShade.close();
        drawPaint.setColor(0x24000000);
        canvas.drawPath(bottomShade, drawPaint);

        // Thin highlight along the top edge.
        drawPaint.setColor(0x14FFFFFF);
        canvas.drawRect(
                innerRect.left,
                innerRect.top,
                innerRect.right,
                innerRect.top + Math.max(1f, borderWidth * 0.3f),
                drawPaint
        );
        canvas.restoreToCount(saveCount);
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
