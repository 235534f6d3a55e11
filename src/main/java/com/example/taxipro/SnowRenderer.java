package com.example.taxipro;

import android.graphics.Paint;

import java.util.Random;

/**
 * The snow flakes that settle on the weather backdrop: place (fractions of the view), size and
 * appearance time of each flake, and where the last flake at each slot melted away (the trail).
 */
public final class SnowRenderer {
    public static final int FLAKES = 60;

    public final Random random = new Random();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float[] flakeX = new float[FLAKES];
    public final float[] flakeY = new float[FLAKES];
    public final float[] flakeSize = new float[FLAKES];
    public final float[] spawnTime = new float[FLAKES];
    public final float[] trailX = new float[FLAKES];
    public final float[] trailY = new float[FLAKES];
    public final float[] trailTime = new float[FLAKES];
    public float lastTime;

    public SnowRenderer() {
        reset(0f);
    }

    /** New flakes staggered over the next 6 s, and no trails. */
    public final void reset(float time) {
        for (int i = 0; i < FLAKES; i++) {
            respawn(i, time - random.nextFloat() * 6.0f);
            trailTime[i] = Float.NEGATIVE_INFINITY;
        }
        lastTime = time;
    }

    /** Puts flake i at a new random place, appearing at the given time. */
    public final void respawn(int index, float time) {
        flakeX[index] = random.nextFloat();
        flakeY[index] = random.nextFloat();
        flakeSize[index] = random.nextFloat();
        spawnTime[index] = time;
    }
}
