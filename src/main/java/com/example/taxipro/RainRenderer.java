package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * The rain drops that land on the weather backdrop's "glass": where each one sits (fractions of
 * the view), its size and when it appeared (seconds of the animation clock). New drops are
 * staggered over the first 5 s.
 */
public final class RainRenderer {
    public static final int DROPS = 90;

    public final Random random = new Random();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float[] dropX = new float[DROPS];
    public final float[] dropY = new float[DROPS];
    public final float[] dropSize = new float[DROPS];
    public final float[] spawnTime = new float[DROPS];
    public float lastTime;

    public RainRenderer() {
        for (int i = 0; i < DROPS; i++) {
            respawn(i, -random.nextFloat() * 5.0f);
        }
    }

    /** Puts drop i at a new random place, appearing at the given time. */
    public final void respawn(int index, float time) {
        dropX[index] = random.nextFloat();
        dropY[index] = random.nextFloat() * 0.85f;
        dropSize[index] = random.nextFloat();
        spawnTime[index] = time;
    }

    /** A faint wet haze over the whole view, denser in heavier precipitation. */
    public static void drawOverlay(Canvas canvas, float width, float height, float seconds, double rate, float density, Paint paint) {
        int alpha = Math.round(MathUtil3.smoothstep01(rate) * 28f);
        if (alpha <= 0) return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(alpha, 200, 220, 235));
        canvas.drawRect(0f, 0f, width, height, paint);
    }
}
