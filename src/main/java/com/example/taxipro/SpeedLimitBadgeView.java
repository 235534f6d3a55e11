/*
 * Draws a round speed-limit sign: a white rim, a red ring and a white disc, with the limit centred
 * in bold black text, or a dash when the limit is zero or less.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public final class SpeedLimitBadgeView extends View {

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the circles and the text.
     */
    public final Paint paint = new Paint(1);
    public final int speedLimit;

    public SpeedLimitBadgeView(LocationService context, int speedLimit) {
        super(context);
        this.speedLimit = speedLimit;
        setContentDescription("Ограничение " + speedLimit + " км/ч. Отвори TaxiPro");
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Sizes use the shorter side, so a view that is not square still gets a circular sign.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        // Бял кант, червен пръстен и бял център на знака.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, cy, size * 0.49f, paint);
        paint.setColor(0xFFDF1717);
        canvas.drawCircle(cx, cy, size * 0.47f, paint);
        paint.setColor(0xFFFFFFFF);
        // The white centre has a radius of 0.365 of the size, which leaves a red band 0.105 wide
        // inside the red disc's edge.
        canvas.drawCircle(cx, cy, size * 0.730f * 0.5f, paint);

        paint.setColor(0xFF000000);
        paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        // По-малък шрифт за трицифрени лимити.
        paint.setTextSize(size * (speedLimit >= 100 ? 0.36f : 0.43f));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        String label = speedLimit > 0 ? String.valueOf(speedLimit) : "—";
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically. For
        // example, an ascent of -40 and a descent of 10 put the baseline 15 pixels below cy.
        canvas.drawText(label, cx, cy - (metrics.ascent + metrics.descent) / 2f, paint);
    }
}
