/*
 * Draws a round floating-button icon in one of four colour choices and one of four sizes. The
 * constructor reads the saved choice from the "floating" preferences. setColorChoice takes the
 * matching bitmap from a shared cache, building and caching it on first use, and then redraws.
 * onDraw draws either a ringed colour dot for kind 3, or the bitmap with a black outline made from
 * sixteen shifted silhouettes.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.View;

public final class ColorPicker extends View {
    /**
     * Shared by all instances and guarded by the class lock; keys 0, 1 and 3 are colour choices, 2
     * holds the base artwork, and -1 holds the taxi_pro drawable shown for choice 2.
     */
    public static final SparseArray<Bitmap> bitmapCache = new SparseArray<>();

    /**
     * Picks the drawn size: 0 is 64 dp, 1 is 48, 2 is 32 and 3 is 24, and values outside 0 to 3
     * are clamped; kind 3 also draws a dot instead of the bitmap.
     */
    public final int kind;
    public Bitmap bitmap;
    /**
     * Index into AppHelpers.statusColors, kept within 0 to 3.
     */
    public int colorChoice = 2;

    public ColorPicker(ContextWrapper context, int kind) {
        super(context);
        this.kind = kind;
        int savedChoice = context.getSharedPreferences("floating", Context.MODE_PRIVATE).getInt("color", 2);
        // A saved value outside 0 to 3 falls back to choice 2.
        setColorChoice(savedChoice >= 0 && savedChoice < 4 ? savedChoice : 2);
        setContentDescription("Отвори TaxiPro");
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setFilterBitmap(true);
        float density = getResources().getDisplayMetrics().density;
        int[] dpSizes = {64, 48, 32, 24};
        // For example, kind 1 at density 2.0 gives a 96 px square.
        float pixelSize = dpSizes[Math.max(0, Math.min(3, kind))] * density;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (kind == 3) {
            paint.setColor(0xFF000000);
            // A black circle with a status-colour circle on top whose radius is 1.5 dp smaller
            // leaves a thin black ring; the inner radius never goes below 0.
            canvas.drawCircle(centerX, centerY, pixelSize / 2f, paint);
            paint.setColor(AppHelpers.statusColors[colorChoice]);
            canvas.drawCircle(centerX, centerY, Math.max(0f, pixelSize / 2f - density * 1.5f), paint);
            return;
        }
        RectF renderRect = new RectF(centerX - pixelSize / 2f, centerY - pixelSize / 2f,
                centerX + pixelSize / 2f, centerY + pixelSize / 2f);
        // Sixteen black copies, each shifted 1.5 dp at steps of 22.5 degrees around the centre,
        // form an outline; the unfiltered bitmap is then drawn on top.
        paint.setColorFilter(new PorterDuffColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN));
        for (int index = 0; index < 16; index++) {
            double angle = Math.PI * index / 8;
            float offsetX = (float) Math.cos(angle) * 1.5f * density;
            float offsetY = (float) Math.sin(angle) * 1.5f * density;
            canvas.save();
            canvas.translate(offsetX, offsetY);
            canvas.drawBitmap(bitmap, null, renderRect, paint);
            canvas.restore();
        }
        paint.setColorFilter(null);
        canvas.drawBitmap(bitmap, null, renderRect, paint);
    }

    public void setColorChoice(int color) {
        // Out-of-range values become 2.
        colorChoice = color >= 0 && color < 4 ? color : 2;
        Context context = getContext();
        Bitmap newBitmap;
        synchronized (ColorPicker.class) {
            // Choice 2 is stored under key -1, and every other choice under its own number.
            newBitmap = bitmapCache.get(colorChoice == 2 ? -1 : colorChoice);
            if (newBitmap == null) {
                // Base artwork that the other colour choices are recoloured from
                Bitmap baseBitmap = bitmapCache.get(2);
                if (baseBitmap == null) {
                    // The base artwork is decoded once and kept in the cache for recolouring later
                    // choices.
                    baseBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_btn_shop);
                    bitmapCache.put(2, baseBitmap);
                }
                if (colorChoice == 2) {
                    newBitmap = bitmapCache.get(-1);
                    if (newBitmap == null) {
                        newBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.taxi_pro);
                        bitmapCache.put(-1, newBitmap);
                    }
                } else {
                    int width = baseBitmap.getWidth();
                    int height = baseBitmap.getHeight();
                    int[] pixels = new int[width * height];
                    baseBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    float[] targetHsv = new float[3];
                    float[] pixelHsv = new float[3];
                    Color.colorToHSV(AppHelpers.statusColors[colorChoice], targetHsv);
                    for (int index = 0; index < pixels.length; index++) {
                        int pixel = pixels[index];
                        int red = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);
                        // Only warm pixels are recoloured: red above 80, green above 60 and blue
                        // under 55% of the smaller of the two. For example, (200, 150, 50)
                        // qualifies because 50 < 82.5, and it takes the target's hue and
                        // saturation while keeping its own brightness and alpha.
                        if (red > 80 && green > 60 && blue < Math.min(red, green) * 0.55f) {
                            Color.colorToHSV(pixel, pixelHsv);
                            pixelHsv[0] = targetHsv[0];
                            pixelHsv[1] = targetHsv[1];
                            pixels[index] = Color.HSVToColor(Color.alpha(pixel), pixelHsv);
                        }
                    }
                    // The new bitmap is cached under its choice, so later instances reuse it
                    // without repeating the pixel loop.
                    newBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                    newBitmap.setDensity(baseBitmap.getDensity());
                    bitmapCache.put(colorChoice, newBitmap);
                }
            }
        }
        // The bitmap is assigned outside the lock, and invalidate() schedules a redraw with it.
        bitmap = newBitmap;
        invalidate();
    }
}
