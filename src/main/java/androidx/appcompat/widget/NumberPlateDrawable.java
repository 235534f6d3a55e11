package androidx.appcompat.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The app's own number-plate background (R8 put it in this package; it is no AppCompat class): a
 * white plate with a black rim and the blue EU band on the left. Mode 1 is the plate of the car
 * registration screen, mode 2 the plate field of the registration form (thinner rim).
 */
public final class NumberPlateDrawable extends Drawable {
    public final Object owner;
    public final int mode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int alpha = 255;

    public NumberPlateDrawable(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float height = bounds.height();
        float radius = height * 0.12f;
        float rim = Math.max(2f, height * (mode == 1 ? 0.06f : 0.04f));
        rect.set(bounds);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF000000);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(rect, radius, radius, paint);
        rect.inset(rim, rim);
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(rect, radius, radius, paint);
        RectF band = new RectF(rect.left, rect.top, rect.left + Math.min(rect.width() * 0.12f, height * 0.45f), rect.bottom);
        paint.setColor(0xFF003399);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(band, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
