/*
 * Draws a fixed-layout card with a title, subtitle, detail, destination and price, all sized from
 * the view width, plus a star child for toggling a favourite. onMeasure derives the height from
 * the width alone, onLayout pins the star over the top-right part of the card, and onDraw paints
 * the frame, divider lines and texts with one shared Paint. Text too wide for its cell is shrunk
 * by drawFittedText, except the destination. The destination pauses, scrolls left to show its end,
 * holds, then restarts, and is redrawn every 40 ms while the card is visible.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.ViewGroup;

public final class ArrivalCardView extends ViewGroup {
    public final String title;
    public final String subtitle;
    public final String detail;
    public final String destination;
    public final String price;
    public final int backgroundColor;
    public final Paint paint;
    /**
     * Starts from the constructor's enabled argument and chooses the star's accessibility label.
     */
    public boolean isFavorite;
    public final RouteSessionHolder listener;
    public final StarView favoriteButton;
    public final long startTime;
    public final Typeface typeface;
    public boolean enabled;

    public ArrivalCardView(Context context, String title, String subtitle, String detail, String destinationLabel,
                           String price, int backgroundColor, boolean enabled, RouteSessionHolder listener) {
        super(context);
        this.enabled = true;
        // Start of the destination scroll clock, so each card begins its cycle when it is created.
        this.startTime = SystemClock.uptimeMillis();
        this.paint = new Paint(3);
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.destination = destinationLabel;
        this.price = price;
        this.backgroundColor = backgroundColor;
        this.isFavorite = enabled;
        this.listener = listener;
        // A missing or unreadable font asset falls back to the default bold face instead of
        // failing construction.
        Typeface loaded;
        try {
            loaded = Typeface.createFromAsset(context.getAssets(), "arrivals_card_font.ttf");
        } catch (RuntimeException e) {
            loaded = Typeface.DEFAULT_BOLD;
        }
        this.typeface = loaded;
        // A ViewGroup skips onDraw unless this is cleared, so the card would not paint without it.
        setWillNotDraw(false);
        setClickable(false);

        StringBuilder sb = new StringBuilder();
        sb.append(title).append(" ");
        sb.append(subtitle).append(" ");
        sb.append(destinationLabel).append(" ");
        sb.append(price);
        setContentDescription(sb.toString());

        favoriteButton = new StarView(this, context);
        favoriteButton.setTag("arrival_favorite");
        favoriteButton.setClickable(true);
        favoriteButton.setOnClickListener(new ClickActionListener(this, 0));
        addView(favoriteButton);
        updateFavoriteDescription();
    }

    /**
     * Centers text on (centerX, centerY) and shrinks the size in proportion when the text is wider
     * than maxWidth: text 200 px wide at size 40 in a 150 px cell is drawn at size 30. It resets
     * style, typeface and alignment itself, because onDraw leaves the paint in STROKE mode between
     * calls.
     */
    public final void drawFittedText(Canvas canvas, String text, float centerX, float centerY, float maxWidth, float maxTextSize, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(maxTextSize);

        float textWidth = paint.measureText(text);
        if (textWidth > maxWidth) {
            paint.setTextSize(maxTextSize * maxWidth / textWidth);
        }

        paint.setColor(color);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Moves the baseline down by half of ascent plus descent, so the glyphs are centered on
        // centerY rather than drawn above it.
        float textY = centerY - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, centerX, textY, paint);
    }

    public final void updateFavoriteDescription() {
        StringBuilder sb = new StringBuilder();
        String txt = isFavorite ? "Премахни от любими " : "Добави в любими ";
        sb.append(txt).append(subtitle);
        favoriteButton.setContentDescription(sb.toString());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Every dimension is a fraction of the width, so the card scales with it.
        float strokeWidth = width * 0.012f;
        float strokeHalf = strokeWidth / 2f;
        float cornerRadius = width * 0.038f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // Inset by half the stroke width so the border stroke stays inside the view bounds.
        RectF rect = new RectF(strokeHalf, strokeHalf, width - strokeHalf, height - strokeHalf);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFF666060);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setStrokeWidth(width * 0.008f);
        canvas.drawLine(width * 0.05f, height * 0.5f, width * 0.95f, height * 0.5f, paint);

        // Column separators at 30% and 80% of the width, drawn in the top and bottom halves and
        // stopping short of the middle line.
        float[] verticals = {0.30f, 0.80f};
        for (int i = 0; i < verticals.length; i++) {
            float x = width * verticals[i];
            canvas.drawLine(x, height * 0.12f, x, height * 0.41f, paint);
            canvas.drawLine(x, height * 0.59f, x, height * 0.88f, paint);
        }

        float leftX = width * 0.165f;
        float rightValueX = width * 0.55f;
        float topY = height * 0.25f;
        float bottomY = height * 0.75f;
        float labelMaxW = width * 0.25f;
        float stationMaxW = width * 0.45f;
        float labelMaxTextSize = width * 0.07084f;
        float stationMaxTextSize = width * 0.077f;

        drawFittedText(canvas, title, leftX, topY, labelMaxW, labelMaxTextSize, -1);
        drawFittedText(canvas, subtitle, rightValueX, topY, stationMaxW, stationMaxTextSize, -12775);
        drawFittedText(canvas, detail, leftX, bottomY, labelMaxW, labelMaxTextSize, -2752768);

        // Destination text scrolls horizontally when it does not fit
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setColor(-1);
        paint.setTextSize(stationMaxTextSize);
        // The size is set by a fixed reference word fitting stationMaxW, not by the destination
        // itself, so long names keep that size and overflow rather than shrink.
        float widthAtMax = paint.measureText("AMSTERDAM");
        paint.setTextSize(Math.min(stationMaxTextSize, stationMaxTextSize * stationMaxW / widthAtMax));

        float destinationWidth = paint.measureText(destination);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float viewportTop = height * 0.52f;
        float viewportBottom = height * 0.98f;
        float centerY = bottomY - (fm.ascent + fm.descent) / 2f;

        if (destinationWidth <= stationMaxW) {
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(destination, rightValueX, centerY, paint);
        } else {
            // Example: a width of 1000 gives 60 px/s, so an overflow of 120 px needs 2000 ms and
            // the cycle is 1500 pause + 2000 scroll + 1500 hold = 5000 ms.
            float overflow = destinationWidth - stationMaxW;
            float pixelsPerSecond = width * 0.06f;
            long duration = Math.max(1500, Math.round(overflow / pixelsPerSecond * 1000.0f));
            long totalDuration = 1500 + 1500 + duration;
            long timeInCycle = (SystemClock.uptimeMillis() - startTime) % totalDuration;
            float progress;
            if (timeInCycle < 1500) {
                progress = 0.0F;
            } else {
                float t = (float) (timeInCycle - 1500) / duration;
                // Clamping holds the text at its end for the last 1500 ms, until the modulo wraps
                // it back to the start.
                progress = t > 1.0F ? 1.0F : t;
            }
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.save();
            // Clips to the destination cell, 32.5% to 77.5% of the width, so the shifted text does
            // not paint over the neighbouring cells.
            canvas.clipRect(width * 0.325f, viewportTop, width * 0.775f, viewportBottom);
            canvas.drawText(destination, width * 0.325f - progress * overflow, centerY, paint);
            canvas.restore();
            Rect visibleRect = new Rect();
            // The redraw reschedules itself only while the card is on screen; once the card is
            // hidden, scrolling stops until something else invalidates it.
            if (isShown() && getWindowVisibility() == VISIBLE && getLocalVisibleRect(visibleRect)) {
                postInvalidateDelayed(40L);
            }
        }
        drawFittedText(canvas, price, width * 0.895f, bottomY, width * 0.15f, stationMaxTextSize, -1);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The star covers the right 20% of the width and the top half, the same sizes given to it
        // in onMeasure.
        int buttonLeft = Math.round(getWidth() * 0.8f);
        int buttonRight = getWidth();
        int buttonBottom = Math.round(getHeight() * 0.5f);
        favoriteButton.layout(buttonLeft, 0, buttonRight, buttonBottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows the width only; the height spec is ignored.
        int height = Math.round((width / 2.88f) * 0.778688f);
        setMeasuredDimension(width, height);

        int buttonWidth = Math.round(width * 0.2f);
        int buttonHeight = Math.round(height * 0.5f);
        favoriteButton.measure(
                MeasureSpec.makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY)
        );
    }
}
