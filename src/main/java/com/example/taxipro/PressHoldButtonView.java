/*
 * Animates a loop in which a finger presses and holds a button, the button fills, and an
 * information card appears. Each onDraw works out the phase from elapsed uptime modulo 6 seconds
 * and draws into a 320 by 400 design space scaled to the view. It then posts the next frame unless
 * the view has been detached. All drawing shares one Paint, so each step sets colour, alpha and
 * style before use.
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
import android.os.SystemClock;
import android.view.View;

public final class PressHoldButtonView extends View {

    public final Typeface typeface;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Captured at construction; every phase in onDraw is measured from it.
     */
    public final long startTime = SystemClock.uptimeMillis();
    public final Bitmap movingBitmap;
    public final Bitmap centerBitmap;
    public final Bitmap headerBitmap;
    /**
     * Set when the view leaves the window, which ends the self-scheduled redraw loop at the end of
     * onDraw.
     */
    public boolean detached;

    /**
     * Создаёт графический индикатор удержания кнопки.
     *
     * @param activity страница, на которой показан индикатор.
     * @param typeface шрифт, используемый для подписей.
     */
    public PressHoldButtonView(menu activity, Typeface typeface) {
        super(activity);
        this.typeface = typeface;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes bitmaps at their pixel size without density scaling; they are scaled into design
        // rectangles when drawn.
        options.inScaled = false;
        movingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_finger, options);
        centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_friends, options);
        headerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_header, options);
        setContentDescription("Пръст натиска и задържа бутон. След половин секунда започва запълване; на 1,5 секунди се отваря информация. При налични настройки има бутон НАСТРОЙКИ.");
    }

    @Override
    public final void onDetachedFromWindow() {
        detached = true;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Position in the 6-second cycle; e.g. 13,450 ms after start gives 1450 ms, which is 1.45
        // s.
        float seconds = ((SystemClock.uptimeMillis() - startTime) % Math.round(6000f)) / 1000f;
        boolean holding = seconds >= 800f / 1000f && seconds < 2300f / 1000f;
        // Fill starts 0.5 s into the hold and reaches 1 one second later. At 1.45 s, round(650) −
        // 500 = 150 gives 0.15. It is drawn only while holding is true.
        float fill = Math.max(0f, Math.min(1f, (Math.round((seconds - 800f / 1000f) * 1000f) - 500f) / 1000f));
        int save = canvas.save();
        // Uses the smaller ratio so the 320×400 design fits, then centres it.
        float scale = Math.min(getWidth() / 320f, getHeight() / 400f);
        canvas.translate((getWidth() - 320f * scale) / 2f, (getHeight() - 400f * scale) / 2f);
        canvas.scale(scale, scale);

        paint.setAlpha(255);
        paint.setColor(Color.WHITE);
        float headerHeight = headerBitmap.getHeight() * 260f / headerBitmap.getWidth();
        canvas.drawBitmap(headerBitmap, null, new RectF(30, 0, 290, headerHeight), paint);
        // Moves everything below the header down by 32 units.
        canvas.translate(0, 32);

        RectF button = new RectF(78, 42, 242, 206);
        paint.setAlpha(255);
        paint.setColor(Color.WHITE);
        fillRoundRect(canvas, button, 28f, 0xFF666060);
        fillRoundRect(canvas, new RectF(85, 49, 235, 199), 21f, 0xFF071B80);
        if (holding) {
            int clip = canvas.save();
            Path buttonPath = new Path();
            buttonPath.addRoundRect(new RectF(86, 50, 234, 198), 20f, 20f, Path.Direction.CW);
            canvas.clipPath(buttonPath);
            paint.setColor(0xFF035EB9);
            Path wedge = new Path();
            wedge.moveTo(160, 124);
            // The circle is centred on the button centre (160,124) with radius 180, larger than
            // the button's half-diagonal. The wedge sweeps fill × 360 degrees clockwise from the
            // bottom, so once clipped it covers the corners as it fills.
            wedge.arcTo(new RectF(-20, -56, 340, 304), 90f, fill * 360f, false);
            wedge.close();
            canvas.drawPath(wedge, paint);
            canvas.restoreToCount(clip);
            paint.setColor(0xFFFFD400);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5);
            canvas.drawRoundRect(new RectF(82, 46, 238, 202), 25, 25, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        int clip = canvas.save();
        Path clipPath = new Path();
        RectF roundel = new RectF(119, 83, 201, 165);
        clipPath.addRoundRect(roundel, 13f, 13f, Path.Direction.CW);
        canvas.clipPath(clipPath);
        paint.setAlpha(255);
        paint.setColor(Color.WHITE);
        Bitmap bitmap = centerBitmap;
        // Takes the middle half of the icon on each axis, so the roundel shows it enlarged; e.g. a
        // 96-pixel icon uses pixels 24 to 72.
        Rect source = new Rect(Math.round(bitmap.getWidth() * 0.25f), Math.round(bitmap.getHeight() * 0.25f),
                Math.round(bitmap.getWidth() * 0.75f), Math.round(bitmap.getHeight() * 0.75f));
        canvas.drawBitmap(bitmap, source, roundel, paint);
        canvas.restoreToCount(clip);

        // iconAppear rises from 0 at 0.2 s to 1 at 0.8 s, and cardAppear rises from 0 at 2.3 s to
        // 1 at 2.55 s.
        float iconAppear = Math.max(0f, Math.min(1f, (seconds - 200f / 1000f) / (800f / 1000f - 200f / 1000f)));
        float cardAppear = Math.max(0f, Math.min(1f, (seconds - 2300f / 1000f) / (2550f / 1000f - 2300f / 1000f)));
        if (seconds < 2550f / 1000f) {
            // The finger slides in from an offset of (45, 32) as it fades in and sits 4 units
            // lower while holding.
            float dx = 45f * (1f - iconAppear);
            float dy = 32f * (1f - iconAppear) + (holding ? 4f : 0f);
            // Alpha fades in with iconAppear and out with cardAppear; e.g. at 0.5 s, iconAppear is
            // 0.5 and alpha is 128.
            paint.setAlpha(Math.round((1f - cardAppear) * (iconAppear * 255f)));
            paint.setColor(Color.WHITE);
            RectF moving = new RectF(278 - 145 + dx, 481 - 330 + dy, 458 - 145 + dx, 661 - 330 + dy);
            canvas.drawBitmap(movingBitmap, null, moving, paint);
            paint.setAlpha(255);
        }
        // Between 2.3 s and 5.3 s the card is shown, growing from 0.85 to full scale about the
        // point (160,140).
        if (seconds >= 2300f / 1000f && seconds < 5300f / 1000f) {
            int save2 = canvas.save();
            float cardScale = 0.85f + 0.15f * cardAppear;
            canvas.scale(cardScale, cardScale, 160f, 140f);
            fillRoundRect(canvas, new RectF(10, 54, 310, 277), 20f, 0xFF666060);
            fillRoundRect(canvas, new RectF(13, 57, 307, 274), 18f, 0xFF041A2E);
            drawCenteredText(94, 20, Color.WHITE, canvas, "ИНФОРМАЦИЯ");
            drawCenteredText(130, 17, Color.WHITE, canvas, "Статус на приятелите");
            drawCenteredText(156, 17, Color.WHITE, canvas, "с разрешен достъп.");
            fillRoundRect(canvas, new RectF(30, 181, 290, 230), 16f, 0xFF666060);
            fillRoundRect(canvas, new RectF(33, 184, 287, 227), 13f, 0xFF035EB9);
            drawCenteredText(212, 18, Color.WHITE, canvas, "НАСТРОЙКИ");
            drawCenteredText(254, 13, 0xFFB6BCC4, canvas, "Когато са налични");
            canvas.restoreToCount(save2);
        }

        String label;
        // The label follows the phases: before the hold and after the card, then during the hold,
        // then while the card is open.
        if (seconds < 800f / 1000f || seconds >= 5300f / 1000f) {
            label = "Натисни и задръж";
        } else if (seconds < 2300f / 1000f) {
            label = "Продължи да задържаш…";
        } else {
            label = "Отваря се информацията";
        }
        drawCenteredText(354, 16, 0xFFFFD400, canvas, label);
        canvas.restoreToCount(save);
        // Schedules the next frame for the next display refresh, so the animation runs only while
        // this view is attached.
        if (!detached) postInvalidateOnAnimation();
    }

    public final void fillRoundRect(Canvas canvas, RectF rect, float radius, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    public final void drawCenteredText(float y, float size, int color, Canvas canvas, String text) {
        paint.setAlpha(255);
        paint.setColor(color);
        paint.setTypeface(typeface);
        paint.setTextSize(size);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, 160, y, paint);
    }

}
