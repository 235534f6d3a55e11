/*
 * Draws one of two icons, chosen by the constructor. Mode 0 shows a shared panic bitmap, centred
 * and scaled to one of four sizes. Mode 1 shows a cancel image clipped into a rounded square, with
 * a border in the selected button colour. The drawTarget and size fields change meaning by mode:
 * in mode 0 they hold a RectF and a size index, and in mode 1 they hold the decoded bitmap and a
 * fill colour sampled from it.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;
import android.view.View;

public final class PanicIconView extends View {
    /**
     * Set only by decodeSampledBitmap, which returns early once the bitmap exists, so every mode-0
     * view shares one decode.
     */
    public static Bitmap sharedBitmap;
    public final int mode;
    public final Paint paint = new Paint(3);
    public final Parcelable drawTarget;
    public final int size;

    public PanicIconView(LocationService context, int sizeIndex) {
        super(context);
        this.mode = 0;
        this.drawTarget = new RectF();
        // Clamped to 0–3 so it can index the four dp sizes in onDraw. For example, 7 becomes 3 and
        // -2 becomes 0.
        this.size = Math.max(0, Math.min(3, sizeIndex));
        decodeSampledBitmap(context);
        setContentDescription("Активен PANIC. Отвори TaxiPro");
    }

    public static synchronized void decodeSampledBitmap(Context context) {
        if (sharedBitmap != null) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the dimensions into options and decodes no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.broadcast_panic, options);
        options.inSampleSize = 1;
        // Намаляваме, докато по-голямата страна падне под 512 пиксела
        int i6 = Math.max(options.outWidth, options.outHeight) / options.inSampleSize;
        // The sample size doubles while half the side is still at least 256. For a 2000 px side:
        // 1000 gives size 2, 500 gives size 4, then 250 stops the loop, so the bitmap is decoded
        // at 1/4 scale with a 500 px side.
        while (i6 / 2 >= 256) {
            options.inSampleSize *= 2;
            i6 /= 2;
        }
        options.inJustDecodeBounds = false;
        sharedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.broadcast_panic, options);
    }

    public PanicIconView(ReportDialogActivity activity, boolean dark) {
        super(activity);
        this.mode = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off scaling keeps the decoded bitmap at its stored pixel size whatever the
        // screen density.
        options.inScaled = false;
        this.drawTarget = BitmapFactory.decodeResource(getResources(), dark ? R.drawable.cancel_dark : R.drawable.cancel_light, options);
        // In this mode size holds a colour: the pixel a tenth of the way in from the top-left
        // corner, later used as the rounded square's fill.
        this.size = ((Bitmap) this.drawTarget).getPixel(((Bitmap) this.drawTarget).getWidth() / 10, ((Bitmap) this.drawTarget).getHeight() / 10);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (mode) {
            case 0:
                super.onDraw(canvas);
                if (sharedBitmap != null) {
                    // Size index 0 to 3 maps to 64, 48, 32 and 24 dp.
                    int dp = new int[]{64, 48, 32, 24}[this.size];
                    float dpValue = dp * getResources().getDisplayMetrics().density;
                    // The dp size is capped by the view's smaller side. For example, 48 dp at
                    // density 2 is 96 px, which becomes 80 in an 80×120 view.
                    float min = Math.min(dpValue, Math.min(getWidth(), getHeight()));
                    // The scale fits the bitmap's longer side to that length and keeps the aspect
                    // ratio. A 500×250 bitmap at 80 px gets scale 0.16, giving an 80×40 rect
                    // centred in the view.
                    float max = min / Math.max(sharedBitmap.getWidth(), sharedBitmap.getHeight());
                    float width = sharedBitmap.getWidth() * max;
                    float height = sharedBitmap.getHeight() * max;
                    float f9 = getWidth() / 2.0f;
                    float f10 = getHeight() / 2.0f;
                    Parcelable drawTarget = this.drawTarget;
                    float f11 = width / 2.0f;
                    float f12 = height / 2.0f;
                    ((RectF) drawTarget).set(f9 - f11, f10 - f12, f9 + f11, f10 + f12);
                    canvas.drawBitmap(sharedBitmap, null, (RectF) this.drawTarget, this.paint);
                    return;
                }
                return;
            default:
                super.onDraw(canvas);
                float width2 = getWidth();
                float height2 = getHeight();
                // The inset and corner radius scale with width. On a 256 px view the inset is 6 px
                // and the radius about 30.7 px.
                float f13 = (width2 * 12.0f) / 512.0f;
                float f14 = width2 * 0.12f;
                RectF rectF = new RectF(f13, f13, width2 - f13, height2 - f13);
                Paint paint = this.paint;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(this.size);
                canvas.drawRoundRect(rectF, f14, f14, paint);
                // Clipping to the same rounded rect keeps the bitmap inside the corners.
                // restoreToCount removes the clip before the border is stroked over the full
                // shape.
                int save = canvas.save();
                Path path = new Path();
                path.addRoundRect(rectF, f14, f14, Path.Direction.CW);
                canvas.clipPath(path);
                Bitmap bitmap_2 = (Bitmap) this.drawTarget;
                Rect rect = new Rect(DimensionUtils.computeHeight(bitmap_2.getWidth(), 40.0f, 512.0f), DimensionUtils.computeHeight(bitmap_2.getHeight(), 40.0f, 512.0f), DimensionUtils.computeHeight(bitmap_2.getWidth(), 472.0f, 512.0f), DimensionUtils.computeHeight(bitmap_2.getHeight(), 472.0f, 512.0f));
                canvas.drawBitmap(bitmap_2, rect, rectF, paint);
                canvas.restoreToCount(save);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth((width2 * 8.0f) / 512.0f);
                int[] iArr = AppUtils.buttonColors;
                // The border colour is read from the selected button style on every draw, so a
                // style change shows on the next redraw.
                int styleIndex = AppUtils.getSelectedButtonStyle(getContext());
                int style = iArr[styleIndex];
                paint.setColor(style);
                canvas.drawRoundRect(rectF, f14, f14, paint);
                return;
        }
    }
}
