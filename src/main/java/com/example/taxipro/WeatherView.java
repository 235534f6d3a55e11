/*
 * Draws a full-screen weather backdrop: a startup photo if one is set, otherwise a cropped cell of
 * an icon sheet or a scene bitmap, then a rotated, tinted logo and, when effects are on, animated
 * rain, snow, sun glow or fog. setSymbol, setRainRate and restoreState set the weather type and
 * rate that onDraw reads, and updateDaylight sets the day, twilight or night level from the sun's
 * position or the local hour. onSizeChanged must run before the logo can be placed, because it
 * fills brandBounds. While animating, each onDraw schedules the next frame 40 ms later, so frames
 * keep coming only while the view is shown and the type is not empty.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/**
 * Full-screen weather backdrop: scene image, rotated brand logo and animated rain, snow, fog or sun effects.
 */
public final class WeatherView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final RectF destRect = new RectF();
    public final Bitmap brandLogo;
    public final Bitmap iconSheet;
    public Bitmap sceneBitmap;
    public Bitmap startupPhoto;
    /**
     * The five tints below are picked in onDraw by daylight level first, then by weather type.
     */
    public final ColorMatrixColorFilter nightFilter =
            createTintFilter(0.40f, 0.46f, 0.60f);
    public final ColorMatrixColorFilter twilightFilter =
            createTintFilter(0.68f, 0.70f, 0.78f);
    public final ColorMatrixColorFilter clearFilter =
            createTintFilter(0.80f, 0.85f, 0.94f);
    public final ColorMatrixColorFilter fogFilter =
            createTintFilter(0.90f, 0.96f, 1.00f);
    public final ColorMatrixColorFilter overcastFilter =
            createTintFilter(0.84f, 0.88f, 0.94f);
    public final Rect srcRect = new Rect();
    public boolean weatherEffects = true;
    public boolean brandVisible = true;

    /**
     * Starts at -1, which matches no symbol constant, so the first setSymbol call always loads a
     * scene bitmap, even for an empty symbol.
     */
    public int weatherType = -1;

    /**
     * Precipitation rate from setRainRate; NaN means unknown, and for snow a NaN, infinite or
     * non-positive rate counts as 1.0.
     */
    public double rainRate = Double.NaN;

    public boolean animating;
    public long animationStartMillis;
    public double latitude = Double.NaN;
    public double longitude = Double.NaN;
    // 0 = day, 1 = twilight, 2 = night
    public int daylight = 2;

    /**
     * Redraws the view once; onWindowVisibilityChanged posts it to restart the frame loop, and
     * onDetachedFromWindow removes it.
     */
    public final Runnable frameTicker = this::invalidate;

    public final NeedleRenderer rainParticles = new NeedleRenderer();
    public final ParticleField snowParticles = new ParticleField();

    /**
     * Builds a color matrix that scales only red, green and blue, leaving alpha as is and adding
     * no offset; for example, a factor of 0.40 turns a red of 200 into 80.
     */
    public static ColorMatrixColorFilter createTintFilter(float r, float g, float b) {
        float[] matrix = new float[] {
                r, 0.0f, 0.0f, 0.0f, 0.0f,
                0.0f, g, 0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, b, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };
        return new ColorMatrixColorFilter(matrix);
    }
    /**
     * Logo box as left, top, right and bottom in pixels, rebuilt by onSizeChanged; it stays all
     * zeros until the first size change.
     */
    public float[] brandBounds = new float[4];

    private static final int EMPTY_SYMBOL = 0;
    private static final int RAIN_SYMBOL = 1;
    private static final int SNOW_SYMBOL = 2;
    private static final int FOG_SYMBOL = 3;
    private static final int CLEAR_DAY_SYMBOL = 4;

    /**
     * 270 star points, each value from 0 to 1 as a fraction of width or height, reused for rain
     * streaks and background snow; starPhase holds angles from 0 to about 2π for the snow sway.
     */
    public final float[] starX = new float[270];
    public final float[] starY = new float[270];
    public final float[] starSize = new float[270];
    public final float[] starPhase = new float[270];

    public WeatherView(WelcomeActivity context) {
        super(context, null);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        setClickable(false);
        setFocusable(false);
        // A fixed seed gives the same star layout each time the view is built.
        Random random = new Random(617);
        for (int i = 0; i < starX.length; i++) {
            starX[i] = random.nextFloat();
            starY[i] = random.nextFloat();
            starSize[i] = random.nextFloat();
            starPhase[i] = random.nextFloat() * 6.283f;
        }
        brandLogo = loadBitmap(R.drawable.app_logo);
        iconSheet = loadBitmap(R.drawable.weather_icon_sheet);
        // Latitude and longitude are still NaN here, so this uses the local-clock fallback.
        updateDaylight();
        setSymbol("");
    }

    /**
     * The view owns the photo: a different previous photo is recycled, and passing null clears it
     * so the weather scene draws again.
     */
    public void setStartupPhoto(Bitmap photo) {
        if (startupPhoto != null && startupPhoto != photo) startupPhoto.recycle();
        startupPhoto = photo;
        invalidate();
    }


    /**
     * Restores the saved weather only if it was saved no more than 30 minutes (1,800,000 ms) ago
     * and not in the future; otherwise the rate becomes NaN and the symbol empty, and the stored
     * position is ignored.
     */
    public final void restoreState() {
        SharedPreferences prefs =
                getContext().getSharedPreferences("weather_scene", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long saved = prefs.getLong("saved", 0L);
        boolean valid = saved > 0L && now >= saved && now - saved <= 30L * 60L * 1000L;
        // Doubles are kept as their raw long bits, since SharedPreferences stores longs but not
        // doubles, and a missing key falls back to the bits of NaN.
        setRainRate(valid
                ? Double.longBitsToDouble(prefs.getLong("rain_rate_bits",
                        Double.doubleToLongBits(Double.NaN))) : Double.NaN);
        setSymbol(valid ? prefs.getString("symbol", "") : "");
        if (valid) {
            double storedLatitude = Double.longBitsToDouble(prefs.getLong("latitude_bits", Double.doubleToLongBits(Double.NaN)));
            double storedLongitude = Double.longBitsToDouble(prefs.getLong("longitude_bits", Double.doubleToLongBits(Double.NaN)));
            latitude = storedLatitude;
            longitude = storedLongitude;
            updateDaylight();
        }
    }

    /**
     * Reads only the image size first, then decodes at half width and height when the larger side
     * is over 1000 pixels, except the icon sheet, which is always decoded at full size.
     */
    public final Bitmap loadBitmap(int resourceId) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resourceId, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = resourceId == R.drawable.weather_icon_sheet ? 1
                : Math.max(bounds.outWidth, bounds.outHeight) > 1000 ? 2 : 1;
        return BitmapFactory.decodeResource(getResources(), resourceId, options);
    }

    /**
     * Sets daylight to 0 (day), 1 (twilight) or 2 (night) and redraws only when the level changes.
     */
    public final void updateDaylight() {
        int level;
        long nowMillis = System.currentTimeMillis();
        double lat = latitude;
        double lng = longitude;
        // A missing or out-of-range position falls back to the device's local hour: 7 to 17 is
        // day, 6, 18 and 19 are twilight, and the rest is night.
        if (!Double.isFinite(lat) || !Double.isFinite(lng) || Math.abs(lat) > 90.0 || Math.abs(lng) > 180.0) {
            Calendar fallback = Calendar.getInstance();
            fallback.setTimeInMillis(nowMillis);
            int hour = fallback.get(Calendar.HOUR_OF_DAY);
            level = hour >= 7 && hour < 18 ? 0 : hour == 6 || hour == 18 || hour == 19 ? 1 : 2;
        } else {
            // Solar elevation from the NOAA approximation of equation of time and declination
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(nowMillis);
            double hour = utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0;
            // Radians per day of the year, using 365 or 366 days, so gamma is the fractional year
            // as an angle.
            double day = 2.0 * Math.PI / utc.getActualMaximum(Calendar.DAY_OF_YEAR);
            double fractionalDay = utc.get(Calendar.DAY_OF_YEAR) - 1 + (hour - 12.0) / 24.0;
            double gamma = day * fractionalDay;
            double equation = 229.18 * (0.000075 + 0.001868 * Math.cos(gamma)
                    - 0.032077 * Math.sin(gamma)
                    - 0.014615 * Math.cos(2.0 * gamma)
                    - 0.040849 * Math.sin(2.0 * gamma));
            double declination = 0.006918 - 0.399912 * Math.cos(gamma)
                    + 0.070257 * Math.sin(gamma)
                    - 0.006758 * Math.cos(2.0 * gamma)
                    + 0.000907 * Math.sin(2.0 * gamma)
                    - 0.002697 * Math.cos(3.0 * gamma)
                    + 0.001480 * Math.sin(3.0 * gamma);
            // Adds four minutes per degree of longitude; at longitude 0, 12:00 UTC and an equation
            // of about zero, this gives 720 minutes and an hour angle of 720 / 4 - 180 = 0, which
            // is solar noon.
            double trueSolarMinutes = hour * 60.0 + equation + 4.0 * lng;
            double hourAngle = Math.toRadians(trueSolarMinutes / 4.0 - 180.0);
            double latitudeRadians = Math.toRadians(lat);
            // The sine is clamped to the range -1 to 1 so rounding can never push asin out of its
            // domain; declination is already in radians.
            double elevation = Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0,
                    Math.sin(latitudeRadians) * Math.sin(declination)
                            + Math.cos(latitudeRadians) * Math.cos(declination) * Math.cos(hourAngle)))));
            // More than 6 degrees of elevation is day, -6 to 6 degrees is twilight, and lower is
            // night.
            level = elevation > 6.0 ? 0 : elevation >= -6.0 ? 1 : 2;
        }
        if (level != daylight) {
            daylight = level;
            invalidate();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops a posted frame tick from running after the view leaves the window.
        removeCallbacks(frameTicker);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        if (width <= 0.0f || height <= 0.0f) return;
        // The paint is shared by all layers, so alpha, shader and filter are reset at the start of
        // each frame.
        paint.setAlpha(255);
        paint.setShader(null);
        paint.setColorFilter(null);

        if (startupPhoto != null) {
            // Scales to cover the view and centers the result; a 1000×1000 photo on a 1080×1920
            // view scales by 1.92 to 1920×1920, placed 420 px past the left and right edges.
            float scale = Math.max(width / startupPhoto.getWidth(), height / startupPhoto.getHeight());
            float dw = startupPhoto.getWidth() * scale;
            float dh = startupPhoto.getHeight() * scale;
            destRect.set((width - dw) / 2f, (height - dh) / 2f, (width + dw) / 2f, (height + dh) / 2f);
            canvas.drawBitmap(startupPhoto, null, destRect, paint);
            // While a startup photo is shown, no scene, logo or effects are drawn.
            return;
        }

        // The icon sheet is used unless effects are on at twilight; in that case the scene bitmap
        // is drawn.
        if ((!weatherEffects || daylight != 1) && iconSheet != null) {
            // Icon sheet is 3 columns (clear, rain, snow) by 2 rows (day, night)
            int column = weatherType == SNOW_SYMBOL ? 2 : weatherType == RAIN_SYMBOL ? 1 : 0;
            int row = daylight == 2 ? 1 : 0;
            int cellWidth = iconSheet.getWidth() / 3;
            int cellHeight = iconSheet.getHeight() / 2;
            srcRect.set(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight);
            // With effects off, one pixel is trimmed from each edge of the chosen cell.
            if (!weatherEffects) srcRect.inset(1, 1);
            float scale = Math.max(width / cellWidth, height / cellHeight);
            float dw = cellWidth * scale;
            float dh = cellHeight * scale;
            destRect.set((width - dw) / 2f, (height - dh) / 2f, (width + dw) / 2f, (height + dh) / 2f);
            canvas.drawBitmap(iconSheet, srcRect, destRect, paint);
        } else if (sceneBitmap != null) {
            float scale = Math.max(width / sceneBitmap.getWidth(), height / sceneBitmap.getHeight());
            float dw = sceneBitmap.getWidth() * scale;
            float dh = sceneBitmap.getHeight() * scale;
            destRect.set((width - dw) / 2f, (height - dh) / 2f, (width + dw) / 2f, (height + dh) / 2f);
            canvas.drawBitmap(sceneBitmap, null, destRect, paint);
        }

        if (brandVisible && brandLogo != null) {
            ColorMatrixColorFilter tint = null;
            // Night and twilight tints win; in daytime the tint follows the weather type, and
            // clear or empty weather gets no tint.
            if (daylight == 2) tint = nightFilter;
            else if (daylight == 1) tint = twilightFilter;
            else if (weatherType == RAIN_SYMBOL) tint = clearFilter;
            else if (weatherType == SNOW_SYMBOL) tint = fogFilter;
            else if (weatherType == FOG_SYMBOL) tint = overcastFilter;
            paint.setColorFilter(tint);
            float centerX = (brandBounds[0] + brandBounds[2]) / 2f;
            float centerY = (brandBounds[1] + brandBounds[3]) / 2f;
            // Half the side of a square whose diagonal equals the box width, so after the 45° turn
            // the logo spans the box; a 520 px box gives a side of about 368 px.
            float logoSize = (brandBounds[2] - brandBounds[0]) / ((float) Math.sqrt(2.0) * 2f);
            destRect.set(centerX - logoSize, centerY - logoSize, centerX + logoSize, centerY + logoSize);
            int save = canvas.save();
            canvas.rotate(-45f, centerX, centerY);
            canvas.drawBitmap(brandLogo, null, destRect, paint);
            // Restores the canvas so the rotation does not apply to the effects drawn after it.
            canvas.restoreToCount(save);
            paint.setColorFilter(null);
        }

        if (!weatherEffects) return;

        // Elapsed animation time in seconds; it stays 0 when not animating, so every effect draws
        // as one still frame.
        float seconds = animating ? (SystemClock.uptimeMillis() - animationStartMillis) / 1000.0f : 0.0f;
        float[] xPositions = starX;
        float[] yPositions = starY;
        float[] sizeVariation = starSize;
        if (weatherType == RAIN_SYMBOL) {
            // Alpha grows with the smoothed rate, from 85 up to 180 when the smoothstep value runs
            // from 0 to 1.
            paint.setColor(Color.argb(Math.round(85 + MathUtil3.smoothstep01(rainRate) * 95), 193, 222, 245));
            paint.setStyle(Paint.Style.STROKE);
            // Count runs from 25 to 270 when the smoothstep value runs from 0 to 1; 270 is also
            // the size of the star arrays indexed below.
            int drawCount = rainRate == 0.0 ? 0 : Math.round(25 + MathUtil3.smoothstep01(rainRate) * 245);
            for (int i = 0; i < drawCount; i++) {
                // Streaks drift left by 12% of the width per second; the second modulo keeps
                // negative values in range, so 0.05 at one second becomes (-0.07 % 1 + 1) % 1 =
                // 0.93 of the width.
                float x = ((xPositions[i] - seconds * 0.12f) % 1f + 1f) % 1f * width;
                float y = ((yPositions[i] + seconds * (0.55f + MathUtil3.smoothstep01(rainRate) * 1.05f) * (0.9f + sizeVariation[i] * 0.6f)) % 1f) * height;
                paint.setStrokeWidth(2f * (0.7f + sizeVariation[i] * getResources().getDisplayMetrics().density));
                canvas.drawLine(x, y, x - (4f + sizeVariation[i] * 6f) * 2f, y + (12f + sizeVariation[i] * 18f) * 2f, paint);
            }
            double rate = rainRate;
            float density = getResources().getDisplayMetrics().density;
            NeedleRenderer rain = rainParticles;
            if (rate != 0.0) {
                Random random = rain.random;
                float[] dropX = rain.phases;
                // Clock went backwards: stagger all drops again
                if (seconds < rain.lastTime) {
                    for (int i = 0; i < dropX.length; i++) {
                        rain.resetParticle(i, seconds - random.nextFloat() * 5.0f);
                    }
                    rain.lastTime = seconds;
                }
                // Uses a third of the streak count plus 20, capped at 90; 270 streaks give 110,
                // capped to 90, and 25 streaks give 28.
                int dropCount = Math.min(90,
                        (rate == 0.0 ? 0 : Math.round(MathUtil3.smoothstep01(rate) * 245.0f + 25.0f)) / 3 + 20);
                Paint dropPaint = rain.paint;
                dropPaint.setStrokeCap(Paint.Cap.ROUND);
                for (int i = 0; i < dropCount; i++) {
                    float age = seconds - rain.starts[i];
                    // A negative age means the drop is still waiting out its staggered start.
                    if (age < 0.0f) continue;
                    if (age > 8.0f) {
                        rain.resetParticle(i, seconds);
                        age = 0.0f;
                    }
                    float x = dropX[i] * width;
                    float[] dropY = rain.speeds;
                    float startY = dropY[i] * height;
                    // A drop stays still for its first second, then falls faster over time: at age
                    // 3 it has moved (3 - 1)² × 0.0015 = 0.6% of the height.
                    float fall = Math.max(0.0f, age - 1.0f);
                    float y = Math.max(0.0f, age - 1.0f) * fall * height * 0.0015f + startY;
                    // A drop that TaxiStandUtils reports inside the stand area is rescheduled to
                    // appear 0.5 to 2.5 seconds later.
                    if (TaxiStandUtils.isPointInStandArea(x, y, width, height, rain.lastTime, seconds, rate)) {
                        rain.resetParticle(i, random.nextFloat() * 2.0f + (seconds + 0.5f));
                    } else {
                        float radius = (rain.offsets[i] * 3.2f + 1.6f) * 2.0f * density;
                        if (age < 0.24f) {
                            // Expanding ring when the drop appears
                            dropPaint.setStyle(Paint.Style.STROKE);
                            dropPaint.setStrokeWidth(1.1f * density);
                            dropPaint.setColor(Color.argb((int) ((1.0f - age / 0.24f) * 150.0f), 220, 240, 255));
                            // Over its first 0.24 s the ring fades from alpha 150 to 0 while
                            // growing from 1 to 2.68 times the drop radius.
                            canvas.drawCircle(x, y, (7.0f * age + 1.0f) * radius, dropPaint);
                        }
                        if (age > 1.0f) {
                            // Trail once the drop starts sliding
                            dropPaint.setColor(0x22D9EFFF);
                            dropPaint.setStrokeWidth(Math.max(1.2f, density * 1.2f));
                            // The trail runs from the drop's start height down to where it is now.
                            canvas.drawLine(x, dropY[i] * height, x, y, dropPaint);
                        }
                        dropPaint.setStyle(Paint.Style.FILL);
                        dropPaint.setColor(0x294B7898);
                        canvas.drawCircle(x, y, radius, dropPaint);
                        dropPaint.setStyle(Paint.Style.STROKE);
                        dropPaint.setStrokeWidth(Math.max(1.2f, density));
                        dropPaint.setColor(0x70CCE8FA);
                        canvas.drawCircle(x, y, radius, dropPaint);
                        dropPaint.setStyle(Paint.Style.FILL);
                        dropPaint.setColor(0xBBEAF6FF);
                        // The small highlight sits up and to the left of center, with a radius of
                        // at least 1.3 px.
                        canvas.drawCircle(x - radius * 0.3f, y - radius * 0.35f, Math.max(1.3f, radius * 0.2f), dropPaint);
                    }
                }
                NeedleRenderer.drawNeedle(canvas, width, height, seconds, rate, density, dropPaint);
                // Recorded after drawing so the next frame can spot a backwards clock and pass
                // this frame's time to the stand-area check.
                rain.lastTime = seconds;
            }
        } else if (weatherType == SNOW_SYMBOL) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 130; i++) {
                // Background flakes sway sideways by up to 4.5% of the width and fall at 3.5% to
                // 9% of the height per second.
                float x = xPositions[i] * width + (float) Math.sin(seconds * 0.6f + starPhase[i]) * width * 0.045f;
                float y = ((yPositions[i] + seconds * (0.035f + sizeVariation[i] * 0.055f)) % 1f) * height;
                paint.setColor(Color.argb((int) (130 + sizeVariation[i] * 115), 242, 249, 255));
                canvas.drawCircle(x, y, (0.7f + sizeVariation[i] * 1.5f) * getResources().getDisplayMetrics().density, paint);
            }
            double rate = rainRate;
            float density = getResources().getDisplayMetrics().density;
            ParticleField snow = snowParticles;
            if (seconds < snow.lastTime) {
                snow.reset(seconds);
            }
            // The negated comparison also catches NaN, so unknown, infinite, zero or negative
            // rates all count as 1.0.
            double effectiveRate = !Double.isFinite(rate) || !(rate > 0.0) ? 1.0 : rate;
            Paint flakePaint = snow.paint;
            float[] flakeX = snow.phases;
            for (int i = 0; i < flakeX.length; i++) {
                float[] trailTime = snow.fade;
                float trailAge = seconds - trailTime[i];
                float[] trailX = snow.trailX;
                float[] trailY = snow.trailY;
                // For 2.5 s after a flake is removed, a streak is drawn at its last spot, fading
                // from alpha 65 to 0 while it grows from 4 to 16.5 dp long.
                if (trailAge >= 0.0f && trailAge < 2.5f) {
                    // Fading streak where a flake was last removed
                    flakePaint.setStyle(Paint.Style.STROKE);
                    flakePaint.setStrokeWidth(density * 0.7f);
                    flakePaint.setColor(Color.argb((int) ((1.0f - trailAge / 2.5f) * 65.0f), 205, 232, 250));
                    float streakX = trailX[i] * width;
                    float streakY = trailY[i] * height;
                    canvas.drawLine(streakX, streakY, streakX, (trailAge * 5.0f + 4.0f) * density + streakY, flakePaint);
                }
                float age = seconds - snow.starts[i];
                if (age < 0.0f) continue;
                // Flakes older than 20 s are restarted 0.3 s later and skip drawing for this
                // frame.
                if (age > 20.0f) {
                    snow.resetParticle(i, seconds + 0.3f);
                } else {
                    float x = flakeX[i] * width;
                    float[] flakeY = snow.speeds;
                    float y = flakeY[i] * height;
                    // A flake inside the stand area records its position and time for the streak,
                    // then reappears 0.5 to 3.5 seconds later.
                    if (TaxiStandUtils.isPointInStandArea(x, y, width, height, snow.lastTime, seconds, effectiveRate)) {
                        trailX[i] = flakeX[i];
                        trailY[i] = flakeY[i];
                        trailTime[i] = seconds;
                        snow.resetParticle(i, snow.random.nextFloat() * 3.0f + (seconds + 0.5f));
                    } else {
                        float baseRadius = (snow.offsets[i] * 1.9f + 0.7f) * density;
                        // A flake grows to full size over its first 0.35 s, then stays at its
                        // fixed position.
                        float radius = Math.min(1.0f, age / 0.35f) * baseRadius;
                        flakePaint.setStyle(Paint.Style.FILL);
                        flakePaint.setColor(0x85C1D7E9);
                        canvas.drawCircle(x, y, radius * 1.6f, flakePaint);
                        flakePaint.setColor(0xEBF3F9FE);
                        canvas.drawCircle(x, y, radius, flakePaint);
                        canvas.drawCircle(x - radius * 0.6f, radius * 0.3f + y, radius * 0.65f, flakePaint);
                        canvas.drawCircle(0.45f * radius + x, y - 0.4f * radius, radius * 0.7f, flakePaint);
                    }
                }
            }
            NeedleRenderer.drawNeedle(canvas, width, height, seconds, effectiveRate, density, flakePaint);
            snow.lastTime = seconds;
        } else if (weatherType == CLEAR_DAY_SYMBOL) {
            // The sun glow is drawn only in daytime, centered near the upper right at 75% of the
            // width and 12% of the height.
            if (daylight == 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setShader(new RadialGradient(width * 0.75f, height * 0.12f, width * 0.80f,
                        0x45FFDC82, 0x00FFDC82, Shader.TileMode.CLAMP));
                canvas.drawRect(0f, 0f, width, height, paint);
                paint.setShader(null);
            }
        } else if (weatherType == FOG_SYMBOL) {
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < 4; i++) {
                // Four fog patches drift sideways between -15% and 115% of the width, stacked at
                // 22%, 40%, 58% and 76% of the height.
                float cloudX = (0.5f + 0.65f * (float) Math.sin(seconds * 0.17f + i * 1.8f)) * width;
                paint.setShader(new RadialGradient(cloudX, (0.22f + i * 0.18f) * height, width * 0.95f,
                        0x30DBE6F0, 0x00DBE6F0, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, width, height, paint);
            }
            paint.setShader(null);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);

        // Schedules the next frame about 40 ms later, roughly 25 frames per second, only while
        // animating, with a non-empty type and the view on screen.
        if (animating && weatherType != EMPTY_SYMBOL && getWindowVisibility() == VISIBLE && isShown()) {
            postInvalidateDelayed(40L);
        }
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The logo box is 52% of the shorter side, centered horizontally at 36% of the height; a
        // 1080×1920 view gives a 561.6 px box centered at (540, 691.2).
        float logoSize = Math.min(width, height) * 0.52f;
        float centerX = width / 2f;
        float centerY = height * 0.36f;
        brandBounds = new float[] {
                centerX - logoSize / 2f,
                centerY - logoSize / 2f,
                centerX + logoSize / 2f,
                centerY + logoSize / 2f
        };
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hidden windows do nothing here; the onDraw check already stops further frames while
        // hidden.
        if (visibility != VISIBLE) return;
        invalidate();
        // Removes any pending tick before posting a new one, so at most one tick is waiting.
        removeCallbacks(frameTicker);
        if (animating) post(frameTicker);
    }

    public void setWeatherEffectsEnabled(boolean enabled) {
        weatherEffects = enabled;
        invalidate();
    }

    public void setBrandVisible(boolean visible) {
        brandVisible = visible;
        invalidate();
    }

    public void setRainRate(double precipitationMillimeters) {
        rainRate = precipitationMillimeters;
        invalidate();
    }

    /**
     * Matching is case-insensitive, and snow or sleet is checked before rain, so a symbol with
     * both words counts as snow; "clearsky_night" and unknown symbols become empty.
     */
    public void setSymbol(String symbol) {
        int nextType = EMPTY_SYMBOL;
        if (symbol != null) {
            String key = symbol.toLowerCase(Locale.ROOT);
            if (key.contains("snow") || key.contains("sleet")) nextType = SNOW_SYMBOL;
            else if (key.contains("rain")) nextType = RAIN_SYMBOL;
            else if (key.contains("fog")) nextType = FOG_SYMBOL;
            else if (key.startsWith("clearsky") && key.endsWith("_day")) nextType = CLEAR_DAY_SYMBOL;
        }
        // An unchanged type keeps the current scene bitmap without decoding it again.
        if (nextType == weatherType) return;
        weatherType = nextType;
        // Fog, clear and empty all share the clear scene image.
        int resourceId = nextType == SNOW_SYMBOL ? R.drawable.weather_symbol_snow
                : nextType == RAIN_SYMBOL ? R.drawable.weather_symbol_rain : R.drawable.weather_symbol_clear;
        Bitmap previous = sceneBitmap;
        sceneBitmap = loadBitmap(resourceId);
        // The old bitmap is recycled only after the new one is in place.
        if (previous != null) previous.recycle();
        invalidate();
    }
}
