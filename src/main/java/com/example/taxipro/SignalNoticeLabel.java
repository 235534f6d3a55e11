/*
 * Replaces the TextView drawing with its own: it measures the tight text bounds and passes the
 * text to RoadSignalParser.drawScaledText at an offset that puts those bounds at the top-left
 * corner.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class SignalNoticeLabel extends AppCompatTextView {
    public final Rect textBounds = new Rect();

    public SignalNoticeLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public final void onDraw(Canvas canvas) {
        String text = getText().toString();
        if (text.isEmpty()) return;
        
        // Вземи цвета
        int color = getCurrentTextColor();
        
        // Изчисли размерите на текста
        getPaint().setColor(color);
        getPaint().getTextBounds(text, 0, text.length(), textBounds);
        
        // Рисувам текста
        int x = -textBounds.left;
        // Example: bounds with left 2 and top -30 give x = -2 and y = 30, so the glyphs touch the
        // left edge and the baseline sits 30 px down.
        int y = -textBounds.top;
        RoadSignalParser.drawScaledText(canvas, text, x, y, getPaint());
    }
}
