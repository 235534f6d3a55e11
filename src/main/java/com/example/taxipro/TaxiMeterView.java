/*
 * Renders one of three layouts: a clock and date when value is the placeholder "-- --", a compact
 * layout of fitted digits and a euro sign, or a full panel of digits with dots, a day/night tariff
 * label and EURO. Digit metrics are measured once in the constructor at text size 1000;
 * measureDigits and drawDigits work in those units and scale by a factor rather than by a font
 * size. setValue stores the text and schedules a redraw. In compact mode it also requests layout,
 * because computeWidth derives the wanted width from the current value. indicatorType chooses a
 * triangle, two bars or nothing beside the currency.
 */
package com.example.taxipro;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// Taximeter display: fare digits with tariff and EURO labels, or a clock and date while no fare is set.
public final class TaxiMeterView extends View {
  private static final int INDICATOR_NONE = 0;

  private static final int INDICATOR_TRIANGLE = 1;

  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public final Rect bounds = new Rect();

  public final Path path = new Path();

  public final SimpleDateFormat dateFormat =
          new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT);

  public final SimpleDateFormat timeFormat =
          new SimpleDateFormat("HH:mm", Locale.ROOT);

  public final Typeface boldTypeface;

  public final Typeface clockTypeface;

  public final Typeface monoTypeface;

  public final float digitWidth;

  public final float digitHeight;

  public final float digitTop;

  /**
   * The placeholder "-- --" selects the standby clock in onDraw.
   */
  public String value = "-- --";

  /**
   * Selects the fitted digits-and-euro layout, which skips the dots and labels.
   */
  public boolean compact;

  public int indicatorType = INDICATOR_NONE;

  /**
   * Number of filled circles drawn down the left edge in the full layout.
   */
  public int dotCount;

  public boolean night;

  public TaxiMeterView(Activity activity) {
    super(activity);
    boldTypeface = Typeface.createFromAsset(activity.getAssets(), "dabg_bold.ttf");
    clockTypeface = Typeface.createFromAsset(activity.getAssets(), "dabg_clock.ttf");
    monoTypeface =
            Typeface.createFromAsset(activity.getAssets(), "jetbrains_mono_extra_bold.ttf");

    // Metrics come from all ten digits in the mono face at size 1000; the top of the bounds lies
    // above the baseline. Every later digit size is these values times a scale factor.
    Rect measuredDigits = new Rect();
    paint.setTypeface(monoTypeface);
    paint.setTextSize(1000f);
    paint.getTextBounds("0123456789", 0, 10, measuredDigits);
    digitHeight = measuredDigits.height();
    digitTop = measuredDigits.top;
    digitWidth = paint.measureText("0");

    setClickable(true);
  }

  public final void setValue(String value) {
    // The comma form is folded into the space form, so both mean standby.
    if ("--,--".equals(value)) {
      value = "-- --";
    }
    // An unchanged value skips the work, except in standby, which still redraws so the shown clock
    // and date come from the current time.
    if (this.value.equals(value)) {
      if ("-- --".equals(value)) {
        invalidate();
      }
      return;
    }
    this.value = value;
    // Compact width depends on the value through computeWidth, so the parent has to measure again.
    if (compact) {
      requestLayout();
    }
    setContentDescription(
            "-- --".equals(value) ? "Няма курс" : "Сметка " + value + " евро");
    invalidate();
  }

  // Width in pixels at text size 1000; a decimal point counts as half a digit.
  public final float measureDigits(String value) {
    float units = 0f;
    for (int i = 0; i < value.length(); i++) {
      // A '.' counts as half a cell, so "12.50" is 4.5 units, times digitWidth.
      units += value.charAt(i) == '.' ? 0.5f : 1f;
    }
    return units * digitWidth;
  }

  public final int computeWidth(int height) {
    String value = UpdateUtils.normalizePrice(this.value);
    // The reference "999.99" (5.5 units) sets a minimum, so short fares keep that width and longer
    // ones widen it. Digits are 0.72 of the height tall, and 0.64 * height is added for the euro
    // column beside them. For example, height 100, digitHeight 700 and digitWidth 600 give 5.5 *
    // 600 = 3300, then 100 * 0.72 / 700 * 3300 ≈ 339.4, plus 64, which is 404 after ceil.
    float digitUnits = Math.max(measureDigits("999.99"), measureDigits(value));
    float estimatedWidth = height * 0.72f / digitHeight * digitUnits;
    return (int) Math.ceil(estimatedWidth + 0.64f * height);
  }

  public final void drawDigits(
      Canvas canvas, String value, float right, float baseline, float textSize) {
    paint.setColor(Color.BLACK);
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setTypeface(monoTypeface);
    paint.setStrokeWidth(21f);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setTextSize(1000f);
    // Drawing happens in the size-1000 space, translated and then scaled by textSize: a factor of
    // 0.05 gives 50 px digits, and the 21-unit stroke shrinks with them. Each glyph is drawn at y
    // = -digitTop, so (right, baseline) is the top-left corner of the digit run.
    canvas.save();
    canvas.translate(right, baseline);
    canvas.scale(textSize, textSize);

    float x = 0f;
    for (int i = 0; i < value.length(); i++) {
      // Each character is drawn on its own so that a '.' can take half a cell. It is shifted left
      // by a quarter digit and advances half a digit, which matches measureDigits.
      boolean mark = value.charAt(i) == '.';
      canvas.drawText(
              value,
              i,
              i + 1,
              x - (mark ? digitWidth * 0.25f : 0f),
              -digitTop,
              paint);
      x += digitWidth * (mark ? 0.5f : 1f);
    }
    canvas.restore();
    // Restores FILL, which the later shapes in onDraw expect.
    paint.setStyle(Paint.Style.FILL);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    boolean standby = "-- --".equals(value);
    float width = getWidth();
    float height = getHeight();

    paint.setStyle(Paint.Style.FILL);
    // Standby swaps the panel and text colours.
    paint.setColor(standby ? Color.BLACK : 0xFFC3C3C3);
    RectF panel =
            new RectF(width * 0.006f, height * 0.012f, width * 0.994f, height * 0.988f);
    float radius = height * 0.1f;
    canvas.drawRoundRect(panel, radius, radius, paint);

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(compact ? height * 0.033f : width * 0.01f);
    paint.setColor(0xFF666060);
    canvas.drawRoundRect(panel, radius, radius, paint);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(standby ? 0xFFC3C3C3 : Color.BLACK);

    paint.setTypeface(boldTypeface);
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setTextSize(1000f);
    // A single Date serves both the time and the date string, so the two agree.
    Date now = standby ? new Date() : null;
    String text = standby ? timeFormat.format(now) : value;
    if (standby) {
      paint.getTextBounds(text, 0, text.length(), bounds);
      // The size is fitted from bounds taken in the bold face at size 1000; the clock face is then
      // drawn at the result. The fit is the smaller of 86% of the width and half the height over
      // those bounds, times 1000 times 0.9. For a 500×300 view with bounds 2000×700, 430/2000 =
      // 0.215 and 150/700 ≈ 0.214, giving about 193. Math.max(1, …) guards empty bounds.
      float available = width * 0.86f;
      float width2 =
              Math.min(
                      available / Math.max(1, bounds.width()),
                      height * 0.5f / Math.max(1, bounds.height()))
                      * 1000f
                      * 0.9f;
      paint.setTypeface(clockTypeface);
      paint.setTextSize(width2);
      paint.getTextBounds(text, 0, text.length(), bounds);
      float x = width * 0.5f;
      float y = height * 0.39f;
      // Centring uses the glyph bounds rather than font metrics, so the visible digits sit centred
      // on the 39% line.
      canvas.drawText(
              text, x - bounds.exactCenterX(), y - bounds.exactCenterY(), paint);

      float clockSize = paint.getTextSize();
      String date = dateFormat.format(now);
      paint.setTextSize(clockSize * 0.35f);
      paint.getTextBounds(date, 0, date.length(), bounds);
      canvas.drawText(
              date,
              width * 0.5f - bounds.exactCenterX(),
              height * 0.77f - bounds.exactCenterY(),
              paint);
      // Standby draws no digits, dots or labels.
      return;
    } else if (compact) {
      // Digits fitted to the view, a euro sign and an optional indicator above it.
      float contentHeight =
              Math.min(1f, width / Math.max(1f, computeWidth(Math.round(height)))) * height;
      float digitScale = 0.72f * contentHeight / digitHeight;
      float top = (height - contentHeight) / 2f;
      String digits = UpdateUtils.normalizePrice(text);
      // The digits end 0.54 * contentHeight from the right edge, which leaves that column for the
      // euro sign and the indicator.
      float left = width - 0.54f * contentHeight - measureDigits(digits) * digitScale;
      float digitsTop = 0.14f * contentHeight + top;
      drawDigits(canvas, digits, left, digitsTop, digitScale);
      paint.setTypeface(boldTypeface);
      paint.setTextAlign(Paint.Align.LEFT);
      float euroCenterX = width - contentHeight * 0.1f - contentHeight * 0.34f / 2f;
      paint.setTextSize(1000f);
      paint.getTextBounds("\u20ac", 0, 1, bounds);
      // The euro glyph is scaled so that its ink height is 32% of contentHeight. It is centred on
      // euroCenterX, with its bottom 86% down the content.
      float euroScale = 0.32f * contentHeight / Math.max(1, bounds.height());
      canvas.save();
      canvas.translate(
              euroCenterX - bounds.exactCenterX() * euroScale,
              contentHeight * 0.86f + top - bounds.bottom * euroScale);
      canvas.scale(euroScale, euroScale);
      canvas.drawText("\u20ac", 0f, 0f, paint);
      canvas.restore();
      if (indicatorType != INDICATOR_NONE) {
        float indicatorSize = contentHeight * 0.24f;
        if (indicatorType == INDICATOR_TRIANGLE) {
          float strokeWidth = 0.16f * indicatorSize;
          float halfWidth = 0.42f * indicatorSize;
          path.reset();
          // A half-stroke inset keeps the outlined triangle inside the indicatorSize box above the
          // euro sign.
          float inset = strokeWidth / 2f;
          float baseX = euroCenterX - halfWidth + inset;
          path.moveTo(baseX, digitsTop + inset);
          path.lineTo(euroCenterX + halfWidth - inset, indicatorSize / 2f + digitsTop);
          path.lineTo(baseX, digitsTop + indicatorSize - inset);
          path.close();
          paint.setStyle(Paint.Style.STROKE);
          paint.setStrokeWidth(strokeWidth);
          paint.setStrokeJoin(Paint.Join.ROUND);
          canvas.drawPath(path, paint);
          paint.setStyle(Paint.Style.FILL);
        } else {
          float barOuter = indicatorSize * 0.38f;
          float barInner = indicatorSize * 0.08f;
          float barBottom = digitsTop + indicatorSize;
          canvas.drawRect(
                  euroCenterX - barOuter, digitsTop, euroCenterX - barInner, barBottom, paint);
          canvas.drawRect(
                  euroCenterX + barInner, digitsTop, euroCenterX + barOuter, barBottom, paint);
        }
      }
    } else {
      String digits = UpdateUtils.normalizePrice(text);
      // The scale starts as the smaller of two limits: 72.7% of the width over at least six digit
      // cells, and 55% of the height over digitHeight. It is then enlarged by 1.43 and capped so
      // that the actual run fits 89% of the width. The six-cell floor keeps short values from
      // growing huge.
      float cellWidth = Math.max(6, digits.length()) * digitWidth;
      float textWidth = Math.max(1f, measureDigits(digits));
      float textSize = width * 0.72727275f / cellWidth;
      textSize = Math.min(textSize, height * 0.55f / digitHeight);
      textSize *= 1.43f;
      textSize = Math.min(textSize, width * 0.89f / textWidth);
      // The run is right-aligned to 94% of the width; the variable holds its left x.
      float right = width * 0.94f - measureDigits(digits) * textSize;
      // drawDigits treats this y as the digit top, so subtracting half the scaled digit height
      // centres the digits on the 35.8% line.
      float baseline = height * 0.35833332f - digitHeight * textSize * 0.5f;
      drawDigits(canvas, digits, right, baseline, textSize);
    }

    if (compact) {
      return;
    }

    // Circles start at 21% of the height and step down by 19%, so a third dot sits at 59%.
    for (int i = 0; i < dotCount && !compact; i++) {
      paint.setColor(Color.BLACK);
      canvas.drawCircle(
              width * 0.073f, height * (0.21f + i * 0.19f), height * 0.05f, paint);
    }

    paint.setColor(Color.BLACK);
    paint.setTypeface(boldTypeface);
    float leftLabelEnd = 0f;
    if (!compact) {
      String left;
      // The label language follows the configured locale: Bulgarian words for bg, English
      // otherwise. The text is shrunk to fit 44% of the width.
      if ("bg".equals(getResources().getConfiguration().locale.getLanguage())) {
        left = night ? "НОЩНА" : "ДНЕВНА";
      } else {
        left = night ? "NIGHT" : "DAY";
      }
      paint.setTextAlign(Paint.Align.LEFT);
      paint.setTextSize(height * 0.18f);
      float leftLabelWidth = paint.measureText(left);
      float maxLeftWidth = width * 0.44f;
      if (leftLabelWidth > maxLeftWidth) {
        paint.setTextSize(paint.getTextSize() * width * 0.44f / leftLabelWidth);
      }
      canvas.drawText(left, width * 0.045f, height * 0.9f, paint);
      // Right end of the tariff label, used to centre the indicator in the gap before EURO.
      leftLabelEnd = width * 0.045f + paint.measureText(left);
    }

    paint.setTextSize(height * 0.22f);
    paint.setTextAlign(Paint.Align.RIGHT);
    float rightMargin = width * 0.94f;
    float labelBaseline = height * 0.9f;
    canvas.drawText("EURO", rightMargin, labelBaseline, paint);
    paint.setTextAlign(Paint.Align.LEFT);
    if (compact || indicatorType == INDICATOR_NONE) {
      return;
    }

    // The indicator takes the EURO glyph height and sits midway between the end of the tariff
    // label and the start of EURO. Here the triangle is filled, unlike the outlined compact one.
    paint.getTextBounds("EURO", 0, 4, bounds);
    float indicatorHeight = bounds.height();
    float textTop = labelBaseline + bounds.top;
    float textBottom = labelBaseline + bounds.bottom;
    float logoLeft = rightMargin - paint.measureText("EURO");
    float logoRight = leftLabelEnd;
    float right = (logoLeft + logoRight) / 2f;
    float centerY = (textTop + textBottom) / 2f;

    if (indicatorType == INDICATOR_TRIANGLE) {
      float indicatorHalfHeight = indicatorHeight * 0.4f;
      path.reset();
      path.moveTo(right - indicatorHalfHeight, textTop);
      path.lineTo(right + indicatorHalfHeight, centerY);
      path.lineTo(right - indicatorHalfHeight, textBottom);
      path.close();
      canvas.drawPath(path, paint);
    } else {
      float barWidth = indicatorHeight * 0.38f;
      float gap = indicatorHeight * 0.08f;
      canvas.drawRect(right - barWidth, textTop, right - gap, textBottom, paint);
      canvas.drawRect(
              right + gap, textTop, right + barWidth, textBottom, paint);
    }
  }
}
