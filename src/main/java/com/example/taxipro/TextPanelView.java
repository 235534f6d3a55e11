/*
 * Draws a taximeter panel and lays its four children out as fractions of a square region, or of
 * the whole view when circular is set. bounds is computed in onMeasure and reused by onLayout and
 * onDraw, so layout relies on measure having run first. bindState pushes a Fare into the children,
 * updating indicator, night mode, dot count, play state and accessibility text, while onDraw
 * paints a frame and title scaled to the region.
 */
package com.example.taxipro;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * Taximeter panel: the meter display above a start button and a pause button, inside a rounded
 * frame with the simulator title.
 */
public final class TextPanelView extends ViewGroup {
    /** When set, the panel fills the whole view instead of a centred square. */
    public boolean circular;
    /**
     * Shared by onDraw for the frame and title; its style, size and scale are set again on every
     * draw.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Drawing region computed in onMeasure; onLayout and onDraw read it without recomputing.
     */
    public final RectF bounds = new RectF();
    public final Typeface typeface;
    public final TaxiMeterView meterView;
    public final MediaButton startButton;
    public final MediaButton pauseButton;
    /** Closes the screen; it sits in the top right corner of the view. */
    public final ImageButton iconButton;

    public TextPanelView(Activity activity, TaxiButtonListener startListener, TaxiButtonListener pauseListener,
            ActionLongClickListener longPressListener) {
        super(activity);
        typeface = Typeface.createFromAsset(activity.getAssets(), "dabg_bold.ttf");
        setBackgroundColor(Color.BLACK);
        // A ViewGroup skips onDraw by default; without this the frame and title would not appear.
        setWillNotDraw(false);
        meterView = new TaxiMeterView(activity);
        addView(meterView);
        startButton = new MediaButton(activity, false);
        startButton.setOnClickListener(startListener);
        addView(startButton);
        pauseButton = new MediaButton(activity, true);
        pauseButton.setOnClickListener(pauseListener);
        pauseButton.longClickListener = longPressListener;
        addView(pauseButton);
        iconButton = new ImageButton(activity);
        iconButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        iconButton.setBackgroundColor(Color.TRANSPARENT);
        iconButton.setContentDescription("ЗАТВОРИ");
        addView(iconButton);
    }

    public static void measureView(View view, float width, float height) {
        // EXACTLY specs force the child to the rounded fraction of the panel, whatever size it
        // would prefer.
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.round(width), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.round(height), MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
    }

    public static void layoutView(View view, float left, float top) {
        int l = Math.round(left);
        int t = Math.round(top);
        // Position is rounded and size comes from the last measure, so measureView must run on the
        // child first.
        view.layout(l, t, l + view.getMeasuredWidth(), t + view.getMeasuredHeight());
    }

    /**
     * Only fields that change trigger invalidate, so rebinding the same state causes no redraw.
     * While enabled, status must be non-null: equals tolerates null, startsWith does not.
     */
    public final void bindState(Fare meterState) {
        // Indicator is 0 while disabled; when enabled, 1 for the ДВИЖЕНИЕ status, 2 for statuses
        // starting with ПРЕСТОЙ, and 0 for anything else.
        int indicatorType = 0;
        if (meterState.enabled) {
            if ("ДВИЖЕНИЕ".equals(meterState.status)) {
                indicatorType = 1;
            } else if (meterState.status.startsWith("ПРЕСТОЙ")) {
                indicatorType = 2;
            }
        }
        if (meterView.indicatorType != indicatorType) {
            meterView.indicatorType = indicatorType;
            meterView.invalidate();
        }
        if (pauseButton.playing != meterState.enabled) {
            pauseButton.playing = meterState.enabled;
            pauseButton.invalidate();
        }

        // Before a fare exists (startTime 0), night follows the clock; after that it stays with
        // the tariff the fare used.
        boolean night = meterState.startTime == 0L ? MeterEngine.isNightTime(System.currentTimeMillis())
                : meterState.tariff.night;
        if (meterView.night != night) {
            meterView.night = night;
            meterView.invalidate();
        }
        // setValue runs on every bind; a fare with startTime 0 shows the placeholder instead of an
        // amount.
        meterView.setValue(meterState.startTime == 0L ? "-- --" : meterState.formatAmount());
        // The dot count follows meterState.count only once a fare has started.
        int surchargeLevel = meterState.startTime == 0L ? 0 : meterState.count;
        if (meterView.dotCount != surchargeLevel) {
            meterView.dotCount = surchargeLevel;
            meterView.invalidate();
        }

        // The pause button is marked active whenever the meter is stopped.
        pauseButton.active = !meterState.enabled;
        // Counts 1 to 3 name the surcharge mode and any other value reads as normal, e.g. enabled
        // with count 2 gives the description ending in +20%.
        String surchargeName = meterState.count == 1 ? "ИЗВЪНГРАДСКА"
                : meterState.count == 2 ? "+20%" : meterState.count == 3 ? "+50%" : "НОРМАЛНО";
        // When stopped, a fare with startTime > 0 is offered for resuming and one never started is
        // offered a fresh start.
        String startDescription = meterState.enabled ? "СМЯНА НА РЕЖИМ · " + surchargeName
                : (meterState.startTime > 0L ? "ПРОДЪЛЖИ КУРСА" : "СТАРТ НА КУРС");
        startButton.setContentDescription(startDescription);
        // The same button pauses while running and clears the bill while stopped.
        pauseButton.setContentDescription(meterState.enabled ? "ПАУЗА НА КУРС" : "ИЗЧИСТИ СМЕТКАТА");
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (circular) {
            bounds.set(0f, 0f, width, height);
        } else {
            // Outside circular mode the largest centred square is used: for 1080×1920, size 1080
            // and bounds run from top 420 to bottom 1500.
            float size = Math.min(width, height);
            bounds.set((width - size) / 2f, (height - size) / 2f, (width + size) / 2f, (height + size) / 2f);
        }
        float w = bounds.width();
        float h = bounds.height();
        // With a 1080 square the meter is 950×432, each button 454×454 and the close icon 130×130.
        measureView(meterView, w * 0.88f, h * 0.40f);
        measureView(startButton, w * 0.42f, h * 0.42f);
        measureView(pauseButton, w * 0.42f, h * 0.42f);
        measureView(iconButton, w * 0.12f, w * 0.12f);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        float w = bounds.width();
        float h = bounds.height();
        // Vertically the meter spans 5% to 45% and the buttons 53.5% to 95.5%; horizontally start
        // sits at 6% to 48% and pause from 53%, leaving a 5% gap.
        float inset = w * 0.06f;
        layoutView(meterView, bounds.left + inset, bounds.top + h * 0.05f);
        layoutView(startButton, bounds.left + inset, bounds.top + h * 0.535f);
        layoutView(pauseButton, bounds.left + w * 0.53f, bounds.top + h * 0.535f);
        // The close icon is placed by the view's full width, not bounds, so it sits in the view's
        // top-right corner even when the square is centred.
        layoutView(iconButton, right - left - iconButton.getMeasuredWidth(), 0f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = bounds.width();
        float h = bounds.height();
        float size = Math.min(w, h);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size * 0.013f);
        paint.setColor(0xFF666060);
        RectF frame = new RectF(bounds);
        // In circular mode the frame is inset by half the stroke so the line stays inside the
        // view; otherwise by a fixed 1.8% of size.
        float inset = circular ? paint.getStrokeWidth() / 2f : size * 0.018f;
        frame.inset(inset, inset);
        canvas.drawRoundRect(frame, size * 0.065f, size * 0.065f, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.044f);
        paint.setTextScaleX(1f);
        // The title is measured at scale 1, then stretched or squeezed horizontally to exactly 86%
        // of the region width, whatever the font's natural width.
        float textWidth = paint.measureText("ТАКСИМЕТРОВ СИМУЛАТОР");
        paint.setTextScaleX(w * 0.86f / textWidth);
        // The baseline at 50.7% of height puts the title in the gap between the meter, ending at
        // 45%, and the buttons, starting at 53.5%.
        canvas.drawText("ТАКСИМЕТРОВ СИМУЛАТОР", bounds.centerX(), bounds.top + h * 0.507f, paint);
        // The scale is reset so later text drawn with this paint starts unscaled.
        paint.setTextScaleX(1f);
    }
}
