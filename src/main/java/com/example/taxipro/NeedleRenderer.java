/*
 * Holds state for 90 particles in parallel arrays, filled from a Random with a fixed seed, so
 * every instance produces the same sequence of values. A static routine strokes a pair of needles
 * onto a Canvas. The constructor staggers particle start times before zero, so the field looks
 * already in motion at time zero.
 */
package com.example.taxipro;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public final class NeedleRenderer {
    private static final int COUNT = 90;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Random random = new Random(7516);
    public final float[] phases = new float[COUNT];
    public final float[] speeds = new float[COUNT];
    public final float[] offsets = new float[COUNT];
    public final float[] starts = new float[COUNT];
    public float lastTime = -1f;

    public NeedleRenderer() {
        for (int i = 0; i < phases.length; i++) {
            // Start times fall in (-5, 0], so particles appear as if launched up to 5 seconds
            // before time zero.
            resetParticle(i, 0f - random.nextFloat() * 5f);
        }
        lastTime = 0f;
    }

    public static void drawNeedle(
            Canvas canvas,
            float width,
            float height,
            float radius,
            double angle,
            float opacity,
            Paint paint
    ) {
        paint.setStrokeCap(Paint.Cap.ROUND);
        float cableAngle = TaxiStandUtils.computeAngleRad(radius, angle);
        // For a 400 by 800 view the length is min(688, 720) = 688.
        float needleLength = Math.min(height * 0.86f, width * 1.8f);
        float tipX;
        float tipY;
        for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
            // Two anchors sit at 18% and 78% of the width, 4% below the bottom edge, and both are
            // rotated by the same angle.
            float stationX = width * (sideIndex == 0 ? 0.18f : 0.78f);
            float stationY = height * 1.04f;
            tipX = stationX + (float) Math.cos(cableAngle) * needleLength;
            tipY = stationY + (float) Math.sin(cableAngle) * needleLength;

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF10151B);
            // Stroke widths scale with opacity while the colors stay fully opaque; the passed
            // Paint keeps the last cap, style, color and width set here.
            paint.setStrokeWidth(7f * opacity);
            canvas.drawLine(stationX, stationY, tipX, tipY, paint);

            paint.setColor(0xFF030609);
            paint.setStrokeWidth(12f * opacity);
            // The thick dark band and the thin light line drawn over it cover only the outer 64%
            // of each needle, from 36% of its length to the tip.
            canvas.drawLine(stationX + (tipX - stationX) * 0.36f,
                    stationY + (tipY - stationY) * 0.36f,
                    tipX,
                    tipY,
                    paint);

            paint.setColor(0xFF55616A);
            paint.setStrokeWidth(1.6f * opacity);
            canvas.drawLine(stationX + (tipX - stationX) * 0.36f,
                    stationY + (tipY - stationY) * 0.36f,
                    tipX,
                    tipY,
                    paint);
        }
    }

    // Нулира частица: задава фаза, скорост, отместване и начално време.
    public final void resetParticle(int particleIndex, float startTime) {
        phases[particleIndex] = random.nextFloat();
        // Speeds fall in [0.03, 0.91), and phases and offsets fall in [0, 1).
        speeds[particleIndex] = 0.03f + random.nextFloat() * 0.88f;
        offsets[particleIndex] = random.nextFloat();
        starts[particleIndex] = startTime;
    }
}
