/*
 * Draws a rounded card with an icon, an optional second picture and a text label that is shrunk to
 * fit. All drawing uses a fixed 1556 by 2297 coordinate space that is scaled onto the drawable's
 * bounds, so every rectangle below is in those units. The bitmaps and typeface are loaded once in
 * the constructor, while the label and alpha can change between draws. One shared Paint is reused,
 * so colour, alpha, typeface and size are set again before each use.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public final class CardDrawable2 extends Drawable {

    public final Bitmap image;
    public final Bitmap secondaryImage;
    public final Typeface typeface;
    public final Paint paint = new Paint(3);
    public final Rect textBounds = new Rect();
    /**
     * Reused on every draw and reset there each time, so no Path is allocated per frame.
     */
    public final Path clipPath = new Path();
    /**
     * Drawn as-is; draw() calls length() on it, so it must not be set to null.
     */
    public String label = "300м";
    /**
     * Kept separately because setColor also replaces the paint's alpha, so draw() has to apply
     * this value again after each colour change.
     */
    private int alpha = 255;

    public CardDrawable2(CameraActivationView cameraContextView, boolean withSecondary) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes both bitmaps at half width and height, which cuts their memory use to about a
        // quarter; they are stretched to their target rectangles anyway.
        options.inSampleSize = 2;
        options.inScaled = false;
        image = BitmapFactory.decodeResource(cameraContextView.getResources(),
                R.drawable.ic_timer_32dp_1x, options);
        secondaryImage = withSecondary ?
                BitmapFactory.decodeResource(cameraContextView.getResources(),
                        R.drawable.ic_car_32dp_1x, options) : null;
        typeface = Typeface.createFromAsset(cameraContextView.getContext().getAssets(),
                "montserrat_semibold.ttf");
    }

    @Override
    public final void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // Maps the fixed card space onto the bounds; for example, bounds 778 pixels wide give an x
        // scale of 0.5.
        canvas.scale(getBounds().width() / 1556.0F, getBounds().height() / 2297.0F);

        Path path = this.clipPath;
        path.reset();
        path.addRoundRect(new RectF(0.0F, 0.0F, 1556.0F, 2297.0F),
                155.0F, 155.0F, Path.Direction.CW);
        // Clips everything that follows to a rounded rectangle with corner radius 155 in card
        // units, so the bitmap and bands get rounded corners.
        canvas.clipPath(path);

        Paint paint = this.paint;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-1);
        paint.setAlpha(alpha);
        Bitmap image = this.image;
        if (image != null) {
            // A null source rect draws the whole bitmap stretched over the entire card, regardless
            // of its aspect ratio.
            canvas.drawBitmap(image, null, new RectF(0.0F, 0.0F, 1556.0F, 2297.0F), paint);
        }

        if (secondaryImage != null) {
            paint.setColor(-1);
            paint.setAlpha(alpha);
            // The band is filled first so the second picture, drawn centred over it, sits on a
            // solid background.
            canvas.drawRect(40.0F, 40.0F, 1516.0F, 1040.0F, paint);

            canvas.drawBitmap(secondaryImage, null, new RectF(278.0F, 40.0F, 1278.0F, 1040.0F), paint);
        }


        paint.setColor(-13289419);
        paint.setAlpha(alpha);
        canvas.drawRect(40.0F, 1040.0F, 1516.0F, 1633.0F, paint);


        paint.setTypeface(this.typeface);
        paint.setColor(-1);
        paint.setAlpha(alpha);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(450.0F);

        String label = this.label;
        int length = label.length();
        Rect rect = this.textBounds;
        paint.getTextBounds(label, 0, length, rect);
        // Shrink the text so that it fits into the label area
        paint.setTextSize(Math.min(1.0F,
                Math.min(1200.0F / Math.max(1.0F, paint.measureText(this.label)),
                        350.0F / Math.max(1, rect.height())))
                * 450.0F);

        String label2 = this.label;

        // Bounds are measured again at the final size, because the vertical centring below depends
        // on them.
        paint.getTextBounds(label2, 0, label2.length(), rect);
        // Centre alignment puts the text's middle at x 778, half of 1556, and subtracting
        // exactCenterY puts the centre of its glyph bounds at y 1315.
        canvas.drawText(this.label, 778.0F, 1315.0F - rect.exactCenterY(), paint);

        // Undoes the translate, scale and clip, so the caller's canvas is unchanged after draw().
        canvas.restoreToCount(save);
    }

    @Override
    public final void setAlpha(int i) {
        this.alpha = i;
        this.paint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public final int getOpacity() {
        return -3;
    }
}
