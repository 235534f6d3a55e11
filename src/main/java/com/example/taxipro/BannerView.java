package com.example.taxipro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

/**
 * One airport banner of the picker page: the shared band picture (only its opaque part), as wide
 * as the list, with the city name centred on it.
 */
public final class BannerView extends View {
    public final String name;
    public final Bitmap band;
    public final Rect bandBounds;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BannerView(Context context, String name, Bitmap band, Rect bandBounds, Typeface typeface) {
        super(context);
        this.name = name;
        this.band = band;
        this.bandBounds = bandBounds;
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
        setFocusable(true);
        setContentDescription(name);
    }

    /**
     * Smallest rectangle holding every pixel with a non-zero alpha. A bitmap with no such pixel
     * gives its full bounds, so callers can always draw from it.
     */
    public static Rect findOpaqueBounds(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if ((row[x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    bottom = y;
                }
            }
        }
        return right < 0 ? new Rect(0, 0, width, height) : new Rect(left, top, right + 1, bottom + 1);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height keeps the band's proportions at the offered width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = Math.round(width * (float) bandBounds.height() / Math.max(1, bandBounds.width()));
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(band, bandBounds, new RectF(0, 0, getWidth(), getHeight()), paint);
        // The name fills at most 60% of the height and 90% of the width.
        float size = getHeight() * 0.6f;
        paint.setTextSize(size);
        float textWidth = paint.measureText(name);
        if (textWidth > getWidth() * 0.9f) {
            paint.setTextSize(size * getWidth() * 0.9f / textWidth);
        }
        paint.setColor(isPressed() ? 0xFFFFCE19 : Color.WHITE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(name, getWidth() / 2f, getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f, paint);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // Redrawn so the pressed colour shows.
        invalidate();
    }
}
