/*
 * Draws a poster for one flight in a fixed 900 by 1200 design space, which onDraw scales and
 * centres to fit 80% of the view. A status of "X" switches the layout between a dark red diverted
 * version and a dark green landed version, changing colours, divider position and text block. Text
 * goes through drawFittedText or the inline name fitting, and both shrink the size one unit at a
 * time until the line fits 760 units. One shared Paint is reconfigured before each drawing step.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.util.Locale;

public final class FlightBannerView extends View {

    public final Flight flight;
    public final Bitmap logoBitmap;
    public final Rect logoBounds;
    public final Typeface typeface;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Строит плакат о статусе полёта.
     *
     * @param activity страница баннера.
     * @param flight полёт, для которого формируется изображение.
     */
    public FlightBannerView(FlightBannerActivity activity, Flight flight) {
        super(activity);
        this.flight = flight;
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.flight_banner_logo);
        logoBounds = BannerView.findOpaqueBounds(logoBitmap);
        typeface = Typeface.createFromAsset(activity.getAssets(), "airport_font.ttf");
        setBackgroundColor(Color.TRANSPARENT);
        setContentDescription(flight.plate + " • " +
                ("X".equals(flight.status) ? "ПРЕНАСОЧЕН" : "КАЦНАЛ"));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Uses the smaller axis ratio so the whole poster fits; e.g. a 1000×1000 view gives
        // min(0.889, 0.667) = 0.667.
        float scale = Math.min(getWidth() * 0.8f / 900f, getHeight() * 0.8f / 1200f);
        // A view that has not been laid out gives scale 0, and returning before canvas.save keeps
        // saves and restores paired.
        if (scale <= 0f) return;
        canvas.save();
        // Centres the scaled poster; in the 1000×1000 example the offsets are (1000−600)/2 = 200
        // and (1000−800)/2 = 100.
        canvas.translate((getWidth() - 900f * scale) / 2f, (getHeight() - 1200f * scale) / 2f);
        canvas.scale(scale, scale);

        boolean diverted = "X".equals(flight.status);
        RectF poster = new RectF(6, 6, 894, 1194);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(diverted ? 0xFF320404 : 0xFF003D20);
        canvas.drawRoundRect(poster, 34f, 34f, paint);
        // A separate save limits only the diagonal stripes to the rounded poster; the restore
        // below removes that clip before the logo and border are drawn.
        canvas.save();
        Path posterClip = new Path();
        posterClip.addRoundRect(poster, 34f, 34f, Path.Direction.CW);
        canvas.clipPath(posterClip);
        Path stripe = new Path();
        stripe.moveTo(230, 1200); stripe.lineTo(620, 0); stripe.lineTo(815, 0); stripe.lineTo(430, 1200); stripe.close();
        paint.setColor(diverted ? 0xFF3E0606 : 0xFF064A2A); canvas.drawPath(stripe, paint);
        stripe.reset(); stripe.moveTo(535, 780); stripe.lineTo(858, 170); stripe.lineTo(800, 415); stripe.lineTo(881, 290); stripe.lineTo(805, 790); stripe.close();
        paint.setColor(diverted ? 0xFF440808 : 0xFF08532F); canvas.drawPath(stripe, paint);
        canvas.restore();

        // Keeps the aspect ratio of the findOpaqueBounds rectangle at 580 units wide; e.g. bounds
        // of 290×100 give a height of 200.
        float logoHeight = logoBounds.height() * 580f / logoBounds.width();
        RectF logo = new RectF(160, 100, 740, 100 + logoHeight);
        canvas.drawBitmap(logoBitmap, logoBounds, logo, paint);

        // The border is stroked after the fill, stripes and logo so that it sits on top of them.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(11f);
        paint.setColor(0xFF666060);
        canvas.drawRoundRect(poster, 34f, 34f, paint);
        paint.setStrokeWidth(4f);
        float dividerY = diverted ? 568f : 520f;
        canvas.drawLine(100, dividerY, 800, dividerY, paint);
        drawFittedText(diverted ? 465f : 435f, 112f, 0xFFFFCE19, canvas, flight.plate);

        if (!diverted) {
            String cityCode = FlightRepository.getCityCode(flight);
            String prefix = "ОТ:";
            String name = flight.driverName.toUpperCase(Locale.ROOT);
            paint.setShader(null); paint.setStyle(Paint.Style.FILL); paint.setTypeface(typeface); paint.setColor(Color.WHITE); paint.setTextAlign(Paint.Align.LEFT);
            // The prefix always uses size 40, while the name starts at 132 and drops by one until
            // name, 16-unit gap and prefix fit in 760 units, stopping at 12.
            float size = 132f; paint.setTextSize(40f); float prefixWidth = paint.measureText(prefix);
            while (true) { paint.setTextSize(size); if (!(paint.measureText(name) + (prefixWidth + 16f) > 760f) || !(size > 12f)) break; size -= 1f; }
            float nameWidth = paint.measureText(name);
            Paint.FontMetrics textMetrics = paint.getFontMetrics();
            // Subtracting the mean of ascent and descent puts the middle of the glyphs on y 690
            // rather than the baseline.
            float textY = 690f - (textMetrics.ascent + textMetrics.descent) / 2f;
            // Centres prefix, gap and name as one group on x 450, the middle of the poster.
            float textX = 450f - (prefixWidth + 16f + nameWidth) / 2f;
            paint.setTextSize(40f); canvas.drawText(prefix, textX, textY, paint);
            paint.setTextSize(size); canvas.drawText(name, textX + prefixWidth + 16f, textY, paint);
            drawFittedText(880f, 105f, 0xFFFFCE19, canvas, "КАЦНАЛ");
            // The time line is drawn only for a positive scheduledTime, and it is formatted with
            // the flight's city code.
            if (flight.scheduledTime > 0L) drawFittedText(1025f, 105f, Color.WHITE, canvas, FlightRepository.formatTime(cityCode, flight.scheduledTime, "HH:mm"));
        } else {
            drawFittedText(660f, 70f, Color.WHITE, canvas, "ПРЕНАСОЧЕН");
            drawFittedText(805f, 34f, 0xFFA9BDCE, canvas, "НОВО ЛЕТИЩЕ");
            drawFittedText(925f, 54f, Color.WHITE, canvas, flight.isRedirectedToBurgas() ? "БУРГАС" : "НЕПОТВЪРДЕНО");
            // For Burgas an empty string is passed, which measures zero width and draws nothing.
            drawFittedText(1035f, 34f, 0xFFFFCE19, canvas, flight.isRedirectedToBurgas() ? "" : "ОЧАКВАМЕ ДАННИ");
            drawFittedText(1140f, 25f, 0xFFA9BDCE, canvas, "ВАЖЕН ПОЛЕТ");
        }
        canvas.restore();
    }

    public final void drawFittedText(float centerY, float maximumSize, int color, Canvas canvas, String text) {
        paint.setShader(null); paint.setStyle(Paint.Style.FILL); paint.setTypeface(typeface); paint.setTextAlign(Paint.Align.CENTER); float size = maximumSize;
        // Shrinks from maximumSize one unit at a time until the text is at most 760 units wide or
        // the size reaches 12. A string 900 units wide at size 112 ends near 94.
        do { paint.setTextSize(size); if (paint.measureText(text) <= 760f || paint.getTextSize() <= 12f) break; size = paint.getTextSize() - 1f; } while (true);
        paint.setColor(color); Paint.FontMetrics metrics = paint.getFontMetrics();
        // With centre alignment at x 450, the ascent and descent shift centres the text on the
        // point (450, centerY).
        canvas.drawText(text, 450f, centerY - (metrics.ascent + metrics.descent) / 2f, paint);
    }
}
