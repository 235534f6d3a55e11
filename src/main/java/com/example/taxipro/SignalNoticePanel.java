package com.example.taxipro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The card of an overlay notice (road signal, new message, PANIC): a dark rounded panel with a
 * border in accentColor. Unless compact, a header band on top shows title; alarmStyle fills the
 * band with the accent colour instead of outlining it.
 */
public class SignalNoticePanel extends FrameLayout {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public boolean compact = true;
    public boolean alarmStyle;
    public String title = "";
    public int accentColor = Color.WHITE;

    public SignalNoticePanel(Context context) {
        this(context, null);
    }

    public SignalNoticePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    /** A road-signal notice: no header band, the border in the category's colour. */
    public final void setType(String type) {
        compact = true;
        alarmStyle = false;
        title = "";
        accentColor = TaxiUtils.getCategoryColor(type);
        invalidate();
    }

    /** Normal touch dispatch, for callers that route the panel's touches themselves. */
    public static boolean handleTouch(SignalNoticePanel panel, MotionEvent event) {
        return panel.dispatchPanelTouch(event);
    }

    public final boolean dispatchPanelTouch(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    public final float headerHeight() {
        return compact ? 0f : 44f * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float stroke = 3f * density;
        float radius = 18f * density;
        rect.set(stroke / 2f, stroke / 2f, getWidth() - stroke / 2f, getHeight() - stroke / 2f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xF0101214);
        canvas.drawRoundRect(rect, radius, radius, paint);
        float header = headerHeight();
        if (header > 0f) {
            if (alarmStyle) {
                paint.setColor(accentColor);
                canvas.save();
                canvas.clipRect(0f, 0f, getWidth(), header);
                canvas.drawRoundRect(rect, radius, radius, paint);
                canvas.restore();
            }
            paint.setColor(alarmStyle ? Color.WHITE : accentColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setFakeBoldText(true);
            paint.setTextSize(header * 0.5f);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            canvas.drawText(title, getWidth() / 2f, header / 2f - (metrics.ascent + metrics.descent) / 2f, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(accentColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        super.onDraw(canvas);
    }
}
