/*
 * Draws a transparent weather card with three centred, black-outlined lines: the location, the
 * temperature, and a subtitle of wind, condition and a MET Norway credit. update stores the texts
 * and the temperature colour, refreshes the accessibility description and invalidates the view.
 * onDraw then sizes each line with measureTextBlock, stacks the blocks with gaps of 10% of the
 * height, centres the stack vertically and draws each line with drawOutlinedText. Both helpers
 * share one Paint and reset its typeface and size on every call.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import java.util.Locale;

public final class WeatherView2 extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Typeface typeface;

    /**
     * Placeholders shown until update is first called.
     */
    public String locationName = "Текуща локация";
    public String conditionText = "Изчакване на GPS…";
    public String temperatureText = "—°C";
    public String windText = "";
    public int temperatureColor = Color.WHITE;

    public final Rect textBounds = new Rect();
    public float titleRatio = 0.25f;
    public float bottomRatio = 0.75f;

    public WeatherView2(WelcomeActivity activity) {
        super(activity);
        this.typeface = Typeface.createFromAsset(activity.getAssets(), "montserrat_bold.ttf");

        setBackgroundColor(Color.TRANSPARENT);
        setContentDescription("Времето: изчакване на GPS");
    }

    public final void update(String location, double tempC, double windSpeed, String symbolCode) {
        locationName = location;
        // %.0f rounds to whole degrees, e.g. 21.6 becomes "22°C"; Locale.ROOT keeps the number
        // format independent of the device locale.
        temperatureText = String.format(Locale.ROOT, "%.0f°C", tempC);

        // Интензивни, но контролирани цветове по температурен диапазон.
        if (tempC < 0)
            temperatureColor = 0xFFFFFFFF; // бяло: под нулата
        else if (tempC < 10)
            temperatureColor = 0xFF80CEFF; // бледосиньо: студено
        else if (tempC < 20)
            temperatureColor = 0xFF368FFF; // истинско синьо: хладно
        else if (tempC < 30)
            temperatureColor = 0xFF32BF62; // истинско зелено: умерено топло
        else if (tempC < 35)
            temperatureColor = 0xFFFFC400; // интензивно жълто: жега
        else
            temperatureColor = 0xFFFF4141; // интензивно червено: екстремна жега

        // Multiplying by 3.6 converts metres per second to km/h, e.g. 5 m/s gives 18 km/h, which
        // is then rounded to a whole number.
        double kmh = windSpeed * 3.6;
        windText = "Вятър " + Math.round(kmh) + " км/ч";
        // The tests run in order and the first match wins: "rainandthunder" maps to thunderstorms
        // rather than rain, and "partlycloudy_day" does not start with "cloudy", so it falls
        // through to variable cloudiness.
        conditionText = (symbolCode.startsWith("clearsky")) ? "Ясно" :
                (symbolCode.contains("thunder")) ? "Гръмотевици" :
                        (symbolCode.contains("snow") || symbolCode.contains("sleet")) ? "Сняг / суграшица" :
                                (symbolCode.contains("rain")) ? "Дъжд" :
                                        (symbolCode.startsWith("fog")) ? "Мъгла" :
                                                (symbolCode.startsWith("cloudy")) ? "Облачно" :
                                                        "Променлива облачност";
        // The description joins all the shown texts so a screen reader announces the whole card.
        String description = locationName + ", " + temperatureText +
                ", " + conditionText +
                ", " + windText;
        setContentDescription(description);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w = getWidth();
        float h = getHeight();
        float cx = w * 0.5f;

        // Without wind text the subtitle starts with the condition; the credit is appended in both
        // cases.
        String subtitle = windText.isEmpty() ? conditionText : windText + "  •  " + conditionText;
        subtitle = subtitle + "  •  MET Norway";
        float gapProportion = 0.10f;

        // Each block gets a requested size as a share of the height and a maximum share of the
        // width; the returned size may be smaller so the text fits that width.
        float[] location = measureTextBlock(locationName, h * 0.3f, w * 0.94f);
        float[] temperature = measureTextBlock(temperatureText, h * 0.26f, w * 0.86f);
        float[] details = measureTextBlock(subtitle, h * 0.09f, w * 0.94f);

        float locationHeight = location[2] - location[1];
        float temperatureHeight = temperature[2] - temperature[1];
        float detailsHeight = details[2] - details[1];
        float gapLocationTemperature = h * gapProportion;
        float gapTemperatureDetails = h * gapProportion;

        // Centres the whole stack: e.g. h = 300 with block heights 80, 70 and 25 and two gaps of
        // 30 leaves (300 - 235) / 2 = 32.5 above the location.
        float locationTop = (h - (locationHeight + temperatureHeight + detailsHeight + gapLocationTemperature + gapTemperatureDetails)) * 0.5f;

        // Tops are negative offsets above the baseline, so subtracting them moves from the block
        // top down to the baseline.
        float locationBaseline = locationTop - location[1];
        drawOutlinedText(canvas, locationName, cx, locationBaseline, location[0], w * 0.94f, Color.WHITE);

        float temperatureTop = locationTop + locationHeight + gapLocationTemperature;
        float temperatureBaseline = temperatureTop - temperature[1];
        drawOutlinedText(canvas, temperatureText, cx, temperatureBaseline, temperature[0], w * 0.86f, temperatureColor);

        float detailsTop = temperatureTop + temperatureHeight + gapTemperatureDetails;
        float detailsBaseline = detailsTop - details[1];
        drawOutlinedText(canvas, subtitle, cx, detailsBaseline, details[0], w * 0.94f, Color.WHITE);
    }

    /**
     * Draws the text twice at the same spot, first as a black stroke and then filled, so the fill
     * covers the inner half of the outline.
     */
    public final void drawOutlinedText(Canvas canvas, String text, float cx, float baseline, float textSize, float allowedWidth, int fillColor) {
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        // With a size from measureTextBlock the text already fits, so the shrink below normally
        // leaves the size unchanged.
        float currentWidth = paint.measureText(text);
        // Когато е нужно, фонтовият размер се намалява пропорционално на широчината.
        if (currentWidth > allowedWidth)
            paint.setTextSize(textSize * allowedWidth / currentWidth);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The outline is 6.5% of the final size but at least 2px, e.g. 3.9px for 60px text;
        // measureTextBlock uses the same formula, so its vertical padding matches what is drawn.
        float borderWidth = Math.max(2f, paint.getTextSize() * 0.065f);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, cx, baseline, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawText(text, cx, baseline, paint);
    }

    /**
     * Returns {size, top, bottom}: the size after shrinking to fit allowedWidth, and the text
     * bounds relative to the baseline widened by half the outline; e.g. bounds -40..10 with a 3px
     * outline give -41.5..11.5.
     */
    public final float[] measureTextBlock(String text, float requestedSize, float allowedWidth) {
        paint.setTypeface(typeface);
        paint.setTextSize(requestedSize);
        float measuredWidth = paint.measureText(text);
        if (measuredWidth > allowedWidth)
            paint.setTextSize(requestedSize * allowedWidth / measuredWidth);

        paint.getTextBounds(text, 0, text.length(), textBounds);

        // Контурът е нарисуван с половината си широчина навън от реалния текст.
        float contourWidth = Math.max(2f, paint.getTextSize() * 0.065f);
        float extraVertical = contourWidth * 0.5f;

        return new float[]{
                paint.getTextSize(),
                textBounds.top - extraVertical,
                textBounds.bottom + extraVertical
        };
    }
}
