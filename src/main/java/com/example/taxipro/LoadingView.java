/*
 * Draws a splash bitmap with two centred text lines, scaled to keep a 1181 by 1556 aspect, and
 * shows it in a dialog. When isLoaded is true it shows loadingText and the progress; otherwise it
 * shows fixed completion texts. showDialog sizes the window to the same aspect so the image fills
 * it.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;

public final class LoadingView extends View {
    public final Bitmap logoBitmap;
    public final Paint paint;
    public final Typeface typeface;
    public int progress;
    public String loadingText;
    public final boolean isLoaded;

    public LoadingView(Map context, boolean z) {
        super(context);
        // Flags 3 combine anti-aliasing and bitmap filtering.
        this.paint = new Paint(3);
        this.progress = -1;
        this.loadingText = "Зареждане…";
        this.isLoaded = z;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at the resource's native pixel size instead of scaling it for screen density;
        // onDraw scales it to the view.
        options.inScaled = false;
        this.logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dabg_splash, options);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "montserrat_semibold.ttf");
        setContentDescription(z ? "АПИ: зареждане" : "АПИ: данните са заредени");
    }

    public static androidx.appcompat.app.AlertDialog showDialog(Map context, LoadingView loadingView) {
        StyledDialogBuilder builder = new StyledDialogBuilder(context);
        builder.setView(loadingView);
        builder.setCancelable(true);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The width is the smaller of 56% of the screen width and the width that 60% of the screen
        // height allows at this aspect; the height follows from the width. On 1080 by 1920 this is
        // min(604.8, 874.4), giving 605 by 797.
        float min = Math.min(displayMetrics.widthPixels * 0.56f, displayMetrics.heightPixels * 0.6f * 1181.0f / 1556.0f);
        int max = Math.max(1, Math.round(min));
        int max2 = Math.max(1, Math.round((1556.0f * min) / 1181.0f));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setLayout(max, max2);
        }
        return dialog;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A uniform scale fits the design size, and the leftover space is split evenly as margins.
        float min = Math.min(getWidth() / 1181.0f, getHeight() / 1556.0f);
        float f = 1181.0f * min;
        float f2 = 1556.0f * min;
        float width = (getWidth() - f) / 2.0f;
        float height = (getHeight() - f2) / 2.0f;
        Paint paint = this.paint;
        Bitmap bitmap = this.logoBitmap;
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new RectF(width, height, width + f, height + f2), paint);
        }
        paint.setTypeface(this.typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(-1);
        String str = this.isLoaded ? this.loadingText : "ДАННИТЕ СА ЗАРЕДЕНИ";
        float f3 = width + (0.5f * f);
        float f4 = height + (0.8f * f2);
        float f5 = f * 0.82f;
        float f6 = 0.05f * f;
        // The text size is 5% of the drawn width, shrunk proportionally if the text exceeds 82% of
        // that width.
        paint.setTextSize(f6);
        float measureText = paint.measureText(str);
        if (measureText > f5) {
            paint.setTextSize((f6 * f5) / measureText);
        }
        canvas.drawText(str, f3, f4, paint);
        // A negative progress, which is the initial value, shows an ellipsis instead of a
        // percentage.
        String str2 = this.isLoaded
                ? (this.progress < 0 ? "…" : this.progress + "%")
                : "ГОТОВО";
        float f7 = height + (0.91f * f2);
        float f8 = f * 0.135f;
        paint.setTextSize(f8);
        float measureText2 = paint.measureText(str2);
        if (measureText2 > f5) {
            paint.setTextSize((f8 * f5) / measureText2);
        }
        canvas.drawText(str2, f3, f7, paint);
    }
}
