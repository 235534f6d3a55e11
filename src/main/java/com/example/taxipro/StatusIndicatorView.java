/*
 * Draws a coloured rounded square centred behind the text, then the text on top. The colour comes
 * from this view's fixed status and, for any status other than 9, from the owning keypad's dirty
 * flag at the time of drawing.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

public final class StatusIndicatorView extends AppCompatTextView {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int status;
    public final PinKeypadView owner;

    public StatusIndicatorView(PinKeypadView ownerView, Context context, int statusValue) {
        super(context, null);
        this.owner = ownerView;
        this.status = statusValue;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The square is 62% of the shorter side, centred, with a 14% corner radius; a 100x80 view
        // gives size 49.6, left 25.2, top 15.2 and radius about 6.9.
        float size = Math.min(getWidth(), getHeight()) * 0.62f;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        // Status 9 ignores owner.dirty, the keypad's input-enabled flag.
        paint.setColor(this.status == 9 ? 0xFFD90000 : owner.dirty ? 0xFF19B800 : 0xFFB01C24);
        canvas.drawRoundRect(left, top, left + size, top + size, size * 0.14f, size * 0.14f, paint);
        // The base class draws the text only after the square, so the text appears on top of it.
        super.onDraw(canvas);
    }
}
