/*
 * Draws the ic_wheel icon and lays a filled path over it. The path is built once in the
 * constructor, in a 1080 by 1080 design space centred on (540, 540). At draw time the canvas is
 * translated and scaled so that space fills the drawable's bounds, and alpha and colour filters go
 * to both the icon and the overlay paint.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class WheelIconDrawable extends Drawable {

    public final Drawable mIcon;
    public final Paint mPaint;
    public final Path mPath;

    public WheelIconDrawable(Map map) {
        // mutate gives this drawable its own state, so the alpha and colour filter set here do not
        // change other users of the same icon resource.
        mIcon = map.getDrawable(R.drawable.ic_wheel).mutate();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xFFFFCA00);

        Path p = new Path();
        float cx = 540f;
        float cy = 540f;

        p.addCircle(cx, cy, 258f, Path.Direction.CW);

        for (int i=0; i<4; i++) {
            float angle = i * 90f;

            p.op(buildSpoke(492f,260f,588f,410f,48f,angle),
                Path.Op.UNION);
        }

        // The order of steps matters. Cutting radius 234 removes the inner parts of the wide
        // spokes before the radius-180 disc is added back, so only spoke stubs from 234 out to 280
        // units remain on the outer band.
        Path ex = new Path();
        ex.addCircle(cx, cy, 234f, Path.Direction.CW);
        p.op(ex, Path.Op.DIFFERENCE);

        Path in = new Path();
        in.addCircle(cx, cy, 180f, Path.Direction.CW);
        p.op(in, Path.Op.UNION);

        Path core = new Path();
        core.addCircle(cx, cy, 82f, Path.Direction.CW);
        p.op(core, Path.Op.DIFFERENCE);

        for (int i=0; i<4; i++) {
            float angle = i * 90f;

            // The narrower slots run from 131 to 256 units from the centre, cutting through both
            // the inner annulus (82 to 180) and the outer band.
            p.op(buildSpoke(515f,284f,565f,409f,25f,angle), Path.Op.DIFFERENCE);
        }

        mPath = p;
    }

    public static Path buildSpoke(
            float left,
            float top,
            float right,
            float bottom,
            float radius,
            float angle) {

        Path p = new Path();

        // At angle 0 the rectangle sits above the centre. Rotating it about (540, 540) by 0, 90,
        // 180 and 270 gives the four spokes.
        RectF rect = new RectF(left, top, right, bottom);
        p.addRoundRect(rect, radius, radius, Path.Direction.CW);

        Matrix matrix = new Matrix();
        matrix.setRotate(angle, 540f, 540f);
        p.transform(matrix);

        return p;
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();

        mIcon.setBounds(bounds);
        mIcon.draw(canvas);

        int save = canvas.save();

        canvas.translate(bounds.left, bounds.top);

        // For 108 by 108 bounds both factors are 0.1, so the ring radius of 258 units draws as
        // 25.8 pixels.
        float sx = (float) bounds.width() / 1080f;
        float sy = (float) bounds.height() / 1080f;

        canvas.scale(sx, sy);

        canvas.drawPath(mPath, mPaint);

        // Restoring to the saved count undoes the translate and scale, so later drawing on the
        // canvas is unaffected.
        canvas.restoreToCount(save);
    }

    @Override
    public final void setAlpha(int alpha) {
        mIcon.setAlpha(alpha);
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        mIcon.setColorFilter(colorFilter);
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final int getIntrinsicWidth() {
        return 1080;
    }

    @Override
    public final int getIntrinsicHeight() {
        return 1080;
    }
}
