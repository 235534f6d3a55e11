/*
 * Builds a map marker image in a fixed 512-unit square. The constructor loads the pushpin
 * background and decodes the bitmaps once. draw maps the drawable's bounds onto that square, then
 * layers the background and the cropped bitmap or bitmaps over it. Alpha and colour filter changes
 * go to both the shared paint and the pushpin, so the layers change together.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Draws a 512x512 marker: a background drawable with a bitmap on top. The large variant
 * draws the full bitmap and adds a cropped overlay bitmap in the lower-right corner.
 */
public final class MapMarkerDrawable extends Drawable {
    public final Bitmap bitmap, overlay;
    public final Drawable icon;
    /**
     * Flags 3 combine Paint.ANTI_ALIAS_FLAG (1) and Paint.FILTER_BITMAP_FLAG (2), so scaled
     * bitmaps are drawn smoothed.
     */
    public final Paint paint = new Paint(3);
    public final boolean large;

    public MapMarkerDrawable(com.example.taxipro.BaseActivity activity, boolean large) {
        this.large = large;
        Drawable pushpin = activity.getDrawable(com.example.taxipro.R.drawable.ic_marker_pushpin_static);
        this.icon = pushpin;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps each decoded bitmap at the resource's pixel size,
        // which is what draw computes its crop rectangles from.
        options.inScaled = false;
        bitmap = BitmapFactory.decodeResource(activity.getResources(),
                large ? com.example.taxipro.R.drawable.map_navigation_target_crop
                      : com.example.taxipro.R.drawable.map_navigation_pulse_marker, options);
        // Only the large variant has an overlay, and draw reads it only on the large path.
        overlay = large ?
                BitmapFactory.decodeResource(activity.getResources(), com.example.taxipro.R.drawable.navigation_energy_arrow, options)
                : null;
    }

    @Override
    public final void draw(@NonNull Canvas c) {
        // Saving here and restoring to this count at the end keeps the translate and scale from
        // leaking into the caller's canvas.
        int save = c.save();
        Rect bounds = this.getBounds();
        c.translate(bounds.left, bounds.top);
        // From here on every coordinate is 512-based. With 128x128 bounds the factor is 0.25, so
        // the small variant's 112..400 destination lands on 28..100 pixels.
        c.scale(((float) bounds.width()) / 512.0f, ((float) bounds.height()) / 512.0f);
        Drawable pm = this.icon;
        pm.setBounds(0, 0, 512, 512);
        pm.draw(c);
        Paint pt = this.paint;
        if (this.large) {
            c.drawBitmap(this.bitmap, null, new RectF(0.0f, 0.0f, 512.0f, 512.0f), pt);
            Bitmap bmp = this.overlay;
            // The crop corners come from the overlay's own width and height with the pairs 65/300
            // and 235/300, so they follow the bitmap's decoded size rather than fixed pixel
            // values.
            int centerX0 = drawutil.BitmapScale.scale(bmp.getWidth(), 65.0f, 300.0f);
            int centerY0 = drawutil.BitmapScale.scale(bmp.getHeight(), 65.0f, 300.0f);
            int centerX1 = drawutil.BitmapScale.scale(bmp.getWidth(), 235.0f, 300.0f);
            int centerY1 = drawutil.BitmapScale.scale(bmp.getHeight(), 235.0f, 300.0f);
            // The 134-unit destination square at 288..422 puts the overlay in the lower-right part
            // of the marker.
            c.drawBitmap(bmp, new Rect(centerX0, centerY0, centerX1, centerY1), new RectF(288.0f, 288.0f, 422.0f, 422.0f), pt);
        } else {
            Bitmap bmp = this.bitmap;
            // The same approach crops the single bitmap with 96/512 and 416/512 and centres it in
            // a 288-unit square.
            int centerX0 = drawutil.BitmapScale.scale(bmp.getWidth(), 96.0f, 512.0f);
            int centerY0 = drawutil.BitmapScale.scale(bmp.getHeight(), 96.0f, 512.0f);
            int centerX1 = drawutil.BitmapScale.scale(bmp.getWidth(), 416.0f, 512.0f);
            int centerY1 = drawutil.BitmapScale.scale(bmp.getHeight(), 416.0f, 512.0f);
            c.drawBitmap(bmp, new Rect(centerX0, centerY0, centerX1, centerY1), new RectF(112.0f, 112.0f, 400.0f, 400.0f), pt);
        }
        c.restoreToCount(save);
    }

    @Override
    public final int getIntrinsicHeight() {
        return 512;
    }

    @Override
    public final int getIntrinsicWidth() {
        return 512;
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void setAlpha(int a) {
        paint.setAlpha(a);
        // The pushpin keeps its own alpha, so it is set alongside the paint for both layers to
        // fade together; invalidateSelf then asks the host to redraw.
        icon.setAlpha(a);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter cf) {
        paint.setColorFilter(cf);
        icon.setColorFilter(cf);
        invalidateSelf();
    }
}
