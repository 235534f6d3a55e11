/*
 * Holds state for 120 particles in parallel arrays, filled from a fixed-seed Random, so a new
 * instance replays the same sequence of values. reset restarts every particle in a staggered wave
 * and marks each fade as -100.
 */
package com.example.taxipro;

import android.graphics.Paint;

import java.util.Random;

public final class ParticleField {
    private static final int COUNT = 120;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Random random = new Random(7716);
    public final float[] phases = new float[COUNT];
    public final float[] speeds = new float[COUNT];
    public final float[] offsets = new float[COUNT];
    public final float[] starts = new float[COUNT];
    public final float[] trailX = new float[COUNT];
    public final float[] trailY = new float[COUNT];
    public final float[] fade = new float[COUNT];
    public float lastTime = -1f;

    public ParticleField() {
        reset(0f);
    }

    // Нулира всички частици с начални времена, отместени с 0.075 една от друга, и задава fade на -100f.
    public final void reset(float timestamp) {
        for (int i = 0; i < phases.length; i++) {
            // Particle i starts 0.075 × i after timestamp, so the last of the 120 starts 8.925
            // later.
            resetParticle(i, timestamp + i * 0.075f);
            fade[i] = -100f;
        }
        lastTime = timestamp;
    }

    // Нулира частица: задава фаза, скорост, отместване и начално време.
    public final void resetParticle(int particleIndex, float startTime) {
        phases[particleIndex] = random.nextFloat();
        // Speeds fall in [0.02, 0.94), and phases and offsets fall in [0, 1).
        speeds[particleIndex] = 0.02f + random.nextFloat() * 0.92f;
        offsets[particleIndex] = random.nextFloat();
        starts[particleIndex] = startTime;
    }
}
